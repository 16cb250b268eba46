/*
 * Checked exception that carries an IabResult. Its message is that result's message, and the
 * code-and-text constructors build the result first, optionally with a cause.
 */
package com.nordemex.plex.service.billing;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabResult getResult() {
		return mResult;
	}
}
