package app.calls;

/**
 * Keeps the contact passed to setContact.
 */
public class ContactViewModel extends androidx.lifecycle.u {
    private Contact mContact;

    public void setContact(Contact contact){
        this.mContact = contact;
    }
}
