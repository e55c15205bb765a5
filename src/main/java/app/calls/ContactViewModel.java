/*
 * Holds a single Contact for a view, set through setContact.
 */
package app.calls;

import androidx.lifecycle.ViewModel;

public class ContactViewModel extends ViewModel {
    private Contact mContact;

    public void setContact(Contact contact){
        this.mContact = contact;
    }
}
