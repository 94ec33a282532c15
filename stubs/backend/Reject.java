// Stand-in for the app's backend: thrown by a handler to answer {"code":code} instead of its result.
package backend;

final class Reject extends RuntimeException {

    final int code;

    Reject(int code) {
        super(null, null, false, false);
        this.code = code;
    }
}
