package app.calls;

class ContactUpdateRunnable implements Runnable {
  final ServerContact.ContactUpdateTask ct;
  final Object contact;

  ContactUpdateRunnable(ServerContact.ContactUpdateTask ct, Object contact) {
    this.ct = ct;
    this.contact = contact;
  }

  @Override
  public void run() {
    new ServerContact.ContactUpdateTask().execute("create", contact, "notUpdating");
  }
}
