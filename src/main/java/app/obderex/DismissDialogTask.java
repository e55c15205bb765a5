package app.obderex;

/**
 * Closes the progress dialog and shows the loaded result. It touches views, so it must run on the
 * main thread.
 */
class DismissDialogTask implements Runnable {
    final LoadListRunnable args;

    DismissDialogTask(LoadListRunnable args) {
        this.args = args;
    }

    @Override
    public void run() {
        args.fragment.progressDialog.dismiss();
        args.fragment.showResult(args.view);
    }
}
