package app.obderex;

/**
 * Shows the greetings loading view; posted to the UI thread by GreetingsFragment.showProgress.
 */
class ShowLoadingRunnable implements Runnable {
    final GreetingsFragment fragment;

    ShowLoadingRunnable(GreetingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getView() != null) {
            fragment.showLoading();
        }
    }
}
