// Stand-in for the app's backend: one login. A user login has a PassToken (sent back as a cookie)
// and a BikeToken; a demo login has only an ExperienceToken.
package backend;

final class Session {

    final String userId;
    final String passToken;
    final String bikeToken;
    final String experienceToken;

    Session(String userId, String passToken, String bikeToken, String experienceToken) {
        this.userId = userId;
        this.passToken = passToken;
        this.bikeToken = bikeToken;
        this.experienceToken = experienceToken;
    }
}
