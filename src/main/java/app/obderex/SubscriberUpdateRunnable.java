/*
 * When run, makes one subscriber update call through ApiManager with the given payload, on the
 * thread that runs it.
 */
package app.obderex;

import app.api.ApiManager;

class SubscriberUpdateRunnable implements Runnable
{
	final EditUserProfileFragment owner;
	final String payload;
	SubscriberUpdateRunnable(EditUserProfileFragment owner, String payload)
	{
		this.owner = owner;
		this.payload = payload;
	}
	@Override
	public void run()
	{
		ApiManager.callApiArray("subscriber", "update", payload);
	}
}
