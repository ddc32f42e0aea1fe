/*
 * Holds the outcome of a validation. It starts valid with no error, and any call to setError, even
 * with null, marks it invalid for good; toString shows the error only when invalid.
 */
package com.ironsource.mediationsdk.validation;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ValidationResult {

    private boolean valid = true;
    private IronSourceError error = null;

    public void setError(IronSourceError error) {
        this.valid = false;
        this.error = error;
    }

    public boolean isValid() {
        return this.valid;
    }

    public IronSourceError getError() {
        return this.error;
    }

    @Override
    public String toString() {
        if (isValid()) {
            return "valid:" + this.valid;
        }
        return "valid:" + this.valid + ", IronSourceError:" + this.error;
    }
}
