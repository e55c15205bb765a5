/*
 * Creates a contact again on the server by running a fresh ContactUpdateTask with the create
 * action in notUpdating mode on the calling thread.
 */
package app.calls;

class ContactUpdateRunnable implements Runnable {
  final ServerContact.ContactUpdateTask task;
  final Object contact;

  ContactUpdateRunnable(ServerContact.ContactUpdateTask task, Object contact) {
    this.task = task;
    this.contact = contact;
  }

  @Override
  public void run() {
    new ServerContact.ContactUpdateTask().execute("create", contact, "notUpdating");
  }
}
