/*
 * Runs after a contact is deleted. It shows a short "contact deleted" toast, then leaves the
 * details screen by triggering the activity's back navigation.
 */
package app.chat.detail;

import android.widget.Toast;

import com.onecloud.onecloudmobile.R;

class ContactDeletedNotifier implements Runnable {
    final ContactDeleter deleter;

    ContactDeletedNotifier(ContactDeleter deleter) {
        this.deleter = deleter;
    }

    @Override
    public void run() {
        Toast.makeText(deleter.confirmListener.detailView.getActivity(), deleter.confirmListener.detailView.getString(R.string.contact_deleted), Toast.LENGTH_SHORT).show();
        deleter.confirmListener.detailView.getActivity().onBackPressed();
    }
}
