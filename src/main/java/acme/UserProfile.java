package acme;

/**
 *  Class to encapsulate a user's profile.
 *
 */

public class UserProfile {

  // Holds profile id
  private final int profileId;

  // Holds user name
  private final String userName;

  // Holds user role
  private final String role;

  // Owner object
  final UserRightsPanel owner;

  /**
   * UserProfile constructor
   * @param owner the owning panel
   * @param profileId id for profile
   * @param userName the name of the user
   * @param role the role of the user
   */
  public UserProfile(UserRightsPanel owner, int profileId, String userName, String role) {

    // All fields are final; the profile cannot be changed after construction.
    this.owner = owner;
    this.profileId = profileId;
    this.userName = userName;
    this.role = role;
  }

  /**
   *  Helps fetch profile id
   * @return an int corresponding to the profile id
   */
  public int getProfileId() {
    return profileId;
  }

  /**
   *  Helps fetch user name
   * @return the user name as a String
   */
  public String getUserName() {
    return userName;
  }

  /**
   *  Helps fetch profile role
   * @return the profile role as a String
   */
  public String getRole() {
    return role;
  }

  /**
   * Returns a printable, debug-able version of the profile object
   * @return a printable, debug-able version of the profile object
   */
  @Override
  public String toString() {
    // Output has the form "user profile 7/name/role".
    return "user profile " + profileId + '/' + userName + '/' + role;
  }
}
