/*
 * Pairs a system id with a regular expression and builds a RegexValidator for it. The id and
 * pattern are serialized to and from JSON with Gson. The validator is derived state that is
 * rebuilt lazily.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.validator.routines.RegexValidator;

public class SystemPattern implements Serializable {
    @SerializedName("systemId")
    @Expose
    private String systemId;
    @SerializedName("pattern")
    @Expose
    private String pattern;
    /**
     * Both Gson and Java serialization skip transient fields, so a deserialized instance has a
     * null validator until ensureValidator is called.
     */
    private transient RegexValidator validator;

    public SystemPattern(String pattern, String systemId) {
        this.pattern = pattern;
        this.systemId = systemId;
        this.ensureValidator();
    }

    public void ensureValidator() {
        // Built only once; later calls keep the existing validator even if the pattern was
        // changed.
        if (validator == null)
            validator = new RegexValidator(pattern);
    }

    public String getSystemId() {
        return systemId;
    }

    public RegexValidator getValidator() {
        return this.validator;
    }
}
