/*
 * Base class for contacts shown in the app, holding names, phone numbers, extension, tags, group
 * ids and sort flags. Setters normalise input as it arrives: 11-character numbers starting with
 * '1' lose that digit, empty names are ignored, and group ids lose spaces and a leading comma.
 * Getters return empty strings instead of null. Display name, initials, full name and ordering
 * read the account flag MOBILE_REVERSE_NAME_DISPLAY_ORDER to decide whether the last name leads.
 * matchesPhoneNumber ties a call history entry to the contact by full name or by any stored
 * number.
 */
package app.calls;

import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Contact implements Comparable<Contact>
{
  public List<String> tags = new ArrayList<String>();
  private boolean callable = false;
  public String groupIds;
  private String nickname;
  private String firstName;
  private String lastName;
  private String workPhone;
  private String mobilePhone;
  private String extension;
  /**
   * Default -2 means no sort order was set; compareTo weighs sortOrder only when both contacts
   * hold a value other than -2, and -1 then sorts last.
   */
  public int sortOrder = -2;
  public boolean favorite = false;

  public void setCallable(boolean callable){
    this.callable = callable;
  }

  public int getPlaceholderColor(){
    return R.color.transparent;
  }

  public String getNickname(){
    if(nickname == null){
      return "";
    }
    return nickname;
  }

  public void setNickname(String nickname){
    this.nickname = nickname;
  }

  /**
   * Picks the first nonempty value of nickname, mobile phone, extension and work phone, in that
   * order, so a contact with only a work phone shows that number; returns "" when all four are
   * empty.
   */
  public String getDisplayName(){
    if(nickname != null && !"".equals(nickname)){
      return nickname;
    }
    if(mobilePhone != null && !"".equals(mobilePhone)){
      return mobilePhone;
    }
    if(extension != null && !"".equals(extension)){
      return extension;
    }
    if(workPhone != null && !"".equals(workPhone)){
      return workPhone;
    }
    return "";
  }

  public String getFirstName(){
    if(firstName == null){
      return "";
    }
    return firstName;
  }

  public String getWorkPhone(){
    if(workPhone == null){
      return "";
    }
    return workPhone;
  }

  public void setWorkPhone(String workPhone) {
    // Drops a leading 1 from 11-character numbers, so "12223334444" is stored as "2223334444";
    // other lengths are kept as given, and null is stored as null.
    if(workPhone != null && !"".equals(workPhone) && workPhone.length() == 11 && workPhone.charAt(0) == '1'){
      workPhone = workPhone.substring(1);
    }
    this.workPhone = workPhone;
  }

  public void setMobilePhone(String mobilePhone) {
    // Same rule as setWorkPhone: an 11-character value starting with '1' loses that digit.
    if(mobilePhone != null && !"".equals(mobilePhone) && mobilePhone.length() == 11 && mobilePhone.charAt(0) == '1'){
      mobilePhone = mobilePhone.substring(1);
    }
    this.mobilePhone = mobilePhone;
  }

  /**
   * Builds up to two upper-cased letters, with the last name first when the reverse flag is set;
   * first "ann" and last "lee" give "AL", or "LA" when reversed, and an empty name adds nothing.
   */
  public String getInitials(){
    String initials = "";
    if(AccountSession.getBooleanConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false)){
      if(lastName != null && !"".equals(lastName)){
        initials += lastName.substring(0,1).toUpperCase();
      }
      if(firstName != null && !"".equals(firstName)){
        initials += firstName.substring(0,1).toUpperCase();
      }
    }
    else{
      if(firstName != null && !"".equals(firstName)){
        initials += firstName.substring(0,1).toUpperCase();
      }
      if(lastName != null && !"".equals(lastName)){
        initials += lastName.substring(0,1).toUpperCase();
      }
    }
    return initials;
  }

  /**
   * Returns one letter from whichever name leads under the current order, or "" when that name is
   * empty, even if the other name is set.
   */
  public String getInitial(){
    if(AccountSession.getBooleanConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false)){
      if(getLastName().length() > 0){
        return getLastName().substring(0,1).toUpperCase();
      }
    }
    else{
      if(getFirstName().length() > 0){
        return getFirstName().substring(0,1).toUpperCase();
      }
    }
    return "";
  }

  public String getLastName(){
    if(lastName == null){
      return "";
    }
    return lastName;
  }

  public String getGroupIds(){
    if(groupIds == null){
      return "";
    }
    return groupIds;
  }

  /**
   * Counts the nonempty values among nickname, mobile, extension and work phone, the same four
   * fields getDisplayName picks from, so the result is 0 to 4.
   */
  public int countFilledNumbers(){
    int totalPopulated = 0;
    if(getNickname() != null && !"".equals(getNickname())){
      totalPopulated++;
    }
    if(getMobilePhone() != null && !"".equals(getMobilePhone())){
      totalPopulated++;
    }
    if(getExtension() != null && !"".equals(getExtension())){
      totalPopulated++;
    }
    if(getWorkPhone() != null && !"".equals(getWorkPhone())){
      totalPopulated++;
    }
    return totalPopulated;
  }

  /**
   * The space is always inserted, so a contact with no names yields " ".
   */
  public String getFullName(){
    if(AccountSession.getBooleanConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false)){
      return getLastName() + " " + getFirstName();
    }
    else{
      return getFirstName() + " " + getLastName();
    }
  }

  public static String extractUsername(String originalUsername){
    try{
      // Takes the text between index 4 and the first '@', so "abcdxyz@host" gives "xyz". With no
      // '@', indexOf returns -1, substring throws, and the input is returned unchanged; null gives
      // "".
      return originalUsername != null ? originalUsername.substring(4, originalUsername.indexOf('@')) : "";
    }
    catch(Exception e){
      e.printStackTrace();
      return originalUsername;
    }
  }

  public String getMobilePhone(){
    if(mobilePhone == null){
      return "";
    }
    return mobilePhone;
  }

  /**
   * True only when chat is enabled for the account and setCallable(true) was called on this
   * contact.
   */
  public boolean canCall(){
    if(AccountSession.isChatEnabled()){
      return callable;
    }
    return false;
  }

  public String getExtension() {
    if(extension == null){
      return "";
    }
    return extension;
  }

  public boolean hasNumber(String number){
    // Compares against the raw fields, so the number must already be in stored form, with any
    // leading 1 stripped, and must not be null.
    return number.equals(nickname) || number.equals(workPhone) || number.equals(mobilePhone) || number.equals(extension);
  }

  public void setExtension(String ext) {
    extension = ext;
  }

  /**
   * Orders favorites before non-favorites, then by sortOrder when both are set, then by the
   * leading name in lower case. For example, favorite "bob" precedes non-favorite "al", and two
   * non-favorites with sortOrder 3 and -1 put the 3 first.
   */
  public int compareTo(Contact contact) {
    boolean sortLast = AccountSession.getBooleanConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);
    int result = 0;
    if (this.favorite && !contact.favorite) {
      return -1;
    }
    if (!this.favorite && contact.favorite) {
      return 1;
    }
    // Two favorites are ordered by name alone, and sortOrder is not consulted for them.
    if (this.favorite && contact.favorite) {
      if (sortLast) {
        return this.getLastName().toLowerCase().compareTo(contact.getLastName().toLowerCase());
      }
      return this.getFirstName().toLowerCase().compareTo(contact.getFirstName().toLowerCase());
    }
    if (this.sortOrder != -2 && contact.sortOrder != -2){
      if(this.sortOrder == -1 && contact.sortOrder != -1){
        return 1;
      }
      else if(this.sortOrder != -1 && contact.sortOrder == -1){
        return -1;
      }
    }
    if (sortLast){
      result = this.getLastName().toLowerCase().compareTo(contact.getLastName().toLowerCase());
    }
    else{
      result = this.getFirstName().toLowerCase().compareTo(contact.getFirstName().toLowerCase());
    }
    return result;
  }

  public void setGroupIds(String groupIds) {
    // The literal "[]" clears the ids; otherwise a leading comma and all spaces are removed, so
    // ",1, 2" becomes "1,2". Input must not be null.
    if(!"[]".equals(groupIds)){
      if(groupIds.length() > 0 && groupIds.charAt(0) == ','){
        groupIds = groupIds.substring(1);
      }
      this.groupIds = groupIds.replaceAll(" ","");
    }
    else{
      this.groupIds = "";
    }
  }

  public void setFirstName(String firstName) {
    // Empty input keeps the previous first name; null is still stored, and getFirstName then
    // returns "".
    if(!"".equals(firstName)){
      this.firstName = firstName;
    }
  }

  public void setLastName(String lastName) {
    // Same rule for the last name: "" is ignored and null is stored.
    if(!"".equals(lastName)){
      this.lastName = lastName;
    }
  }

  protected void setTags(String strTags){
    // An empty string leaves the existing tags; otherwise they are replaced by the ';'-separated
    // parts, so "a;b" gives [a, b]. Null input throws.
    if(!strTags.isEmpty()){
      this.tags = new ArrayList<String>(Arrays.asList(strTags.split(";")));
    }
  }
  /**
   * Written by matchesPhoneNumber on each call, so it holds the last call number in normalised
   * form.
   */
  String normalizedNumber = "";

  public boolean matchesPhoneNumber(CallHistoryEntry call)
  {
    // Normalises the call number the same way the phone setters store numbers, so "12223334444"
    // matches a stored "2223334444".
    if(call.number.length() == 11 && call.number.charAt(0) == '1'){ //strip leading 1
      normalizedNumber = call.number.substring(1);
    }
    else{
      normalizedNumber = call.number;
    }
    //check against friendly name otherwise
    if(call.name != null && this.getFullName().contentEquals(call.name))
      return true;
    // Any one of the four stored values equal to the normalised number counts as a match.
    return (this.getExtension().contentEquals(normalizedNumber) ||
            this.getWorkPhone().contentEquals(normalizedNumber) ||
            this.getMobilePhone().contentEquals(normalizedNumber) ||
            this.getNickname().contentEquals(normalizedNumber));
  }
}
