/* Stand-in service: the actions of the app's account screens. */
package standin;

import java.util.Map;

class AccountActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
