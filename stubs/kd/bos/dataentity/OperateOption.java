// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables that the caller of an operation hands on with it.
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }
}
