/*
 * A Property whose value is Groovy source text. check passes only if GroovyUtils.evaluateAsClosure
 * raises no CompilationFailedException, and keeps the failure text for errorMessage; parse stores
 * the text trimmed. spec is stored as given and only read back through getSpec.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.GroovyUtils;

import org.codehaus.groovy.control.CompilationFailedException;

public class GroovyCodeProperty extends Property {

    private static final long serialVersionUID = 1L;
    
    private final String spec;

    /**
     * Set only when compilation fails and never cleared, so errorMessage reports the most recent
     * failure.
     */
    private String lastError;

    public GroovyCodeProperty(String key, String groovySource, String category, String spec) {
        super(key, groovySource, category);
        this.spec = spec;
    }

    @Override
    public boolean check(String source) {
        try {
            GroovyUtils.evaluateAsClosure(source);
            return true;
        } catch (CompilationFailedException cfe) {
            lastError = cfe.toString();
            return false;
        }
    }

    @Override
    public void parse(String text) {
        // Null stays null; any other text loses its leading and trailing whitespace.
        this.value = (text == null) ? null : text.trim();
    }

    @Override
    public String errorMessage() {
        return "Property '" + key + "' could not be compiled as groovy script: [" + lastError + "].";
    }

    public String getSpec() {
        return spec;
    }
}
