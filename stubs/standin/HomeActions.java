/* Stand-in service: the actions of the app's home screens. */
package standin;

import java.util.Map;

class HomeActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
