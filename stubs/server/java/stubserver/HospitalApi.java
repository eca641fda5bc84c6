// Part of the backend stand-in (see StubServer): the calls of the health-care provider's screens.
package stubserver;

public class HospitalApi {
    public static void register(Router r, final Store store) {
    }
}
