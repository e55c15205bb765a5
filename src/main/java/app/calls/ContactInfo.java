/*
 * Holds a contact's name, email, phone, note and title as given at construction; only the name can
 * be read back.
 */
package app.calls;

public class ContactInfo {
  private String name;
  private String email;
  private String phone;
  private String note;
  private String title;

  public ContactInfo(String name, String email, String phone, String note, String title) {
    this.name = name;
    this.email = email;
    this.phone = phone;
    this.note = note;
    this.title = title;
  }

  public String getName() {
    return this.name;
  }
}
