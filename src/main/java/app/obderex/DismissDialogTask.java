/*
 * Closes the loader fragment's progress dialog, then has the fragment show the loaded view.
 */
package app.obderex;

class DismissDialogTask implements Runnable {
    final LoadListRunnable loader;

    DismissDialogTask(LoadListRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.progressDialog.dismiss();
        loader.fragment.showResult(loader.view);
    }
}
