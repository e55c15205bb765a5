/*
 * Deletes one greeting on the server off the main thread. It shows the adapter's progress
 * indicator, then sends an audio delete call built from the account domain, the greeting index and
 * the extension. It hides the indicator again in onPostExecute, which runs on the main thread
 * after the call returns.
 */
package app.greeting;

import android.os.AsyncTask;

import app.api.ApiManager;
import app.calls.Greeting;
import app.calls.AccountSession;

class DeleteGreetingTask extends AsyncTask<Void, Void, Void> {
    final GreetingsAdapter owner;
    final Greeting greeting;

    DeleteGreetingTask(GreetingsAdapter owner, Greeting greeting) {
        this.owner = owner;
        this.greeting = greeting;
    }

    @Override
    protected Void doInBackground(Void... params) {
        owner.callback.showProgress();

        ApiManager.callApiArray("audio", "delete",
                "owner_domain=" + AccountSession.getDomain() + "&"
                        + "index=" + greeting.getIndex() + "&"
                        + "owner=" + AccountSession.getExtension() + "&"
                        + "type=greeting");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        owner.callback.hideProgress();
    }
}
