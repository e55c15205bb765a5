/*
 * Makes a greeting the account's active voicemail greeting off the main thread. It sends a
 * subscriber update with the greeting index and a uid formed as extension@domain, and it does
 * nothing after completing.
 */
package app.greeting;

import android.os.AsyncTask;

import app.api.ApiManager;
import app.calls.Greeting;
import app.calls.AccountSession;

class SetActiveGreetingTask extends AsyncTask<Void, Void, Void> {
    final GreetingsAdapter owner;
    final Greeting greeting;

    SetActiveGreetingTask(GreetingsAdapter owner, Greeting greeting) {
        this.owner = owner;
        this.greeting = greeting;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ApiManager.callApiArray("subscriber", "update", "&vmail_greeting=" + greeting.getIndex() + "&uid=" + AccountSession.getExtension() + "@" + AccountSession.getDomain());
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
