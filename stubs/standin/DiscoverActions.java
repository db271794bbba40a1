/* Stand-in service: the actions of the app's discover screens. */
package standin;

import java.util.Map;

class DiscoverActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
