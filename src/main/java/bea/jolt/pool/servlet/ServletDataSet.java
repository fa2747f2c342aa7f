package bea.jolt.pool.servlet;

import bea.jolt.pool.DataSet;

import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
A subclass of DataSet used to accept input from an html form.

@see DataSet
@see ServletResult
@see ServletSessionPool
 */

public class ServletDataSet extends DataSet {

    // Public Constructors

    /**
    Creates an empty ServletDataSet.
     */
    public ServletDataSet() {
        super();
    }

    /**
        Creates an empty ServletDataSet with the specified capacity.
       @param capacity The data set will contain at least this many elements
       without growing.
     */
    public ServletDataSet(int capacity) {
        super(capacity);
    }

    /**
      Takes the form input data set and copies field values into this data set.
      The parameter must not be null.
     */
    public void importRequest(HttpServletRequest req) {
	// One-element array so stripIndex can return the parsed suffix along with the base name.
	int[] index = {0};
        String name, baseName;
        for(Enumeration i = ((ServletRequest) req).getParameterNames(); i.hasMoreElements();) {
            baseName = name = (String)i.nextElement();
            baseName = stripIndex(name, index);
            // Unless unrestricted is set, only fields whose base name is already a key in this
            // data set are copied.
            if (unrestricted || containsKey(baseName)) {
                String[] values = ((ServletRequest) req).getParameterValues(name);
                if (values == null) continue;
                if (values.length == 1) {
                    // A single value goes to the position given by the name suffix, e.g. "acct_2"
                    // sets acct at index 2.
                    setValue(baseName, index[0], values[0]);
                } else {
                    // With several values the suffix is ignored and values fill positions 0 to
                    // n-1, last first.
                    for(int j = values.length; --j >= 0; ) {
                        setValue(baseName, j, values[j]);
                    }
                }
            }
        }
    }

    protected ServletDataSet(int capacity, boolean forService) {
        super(capacity, forService);
    }

    // Splits a trailing "_<number>" suffix off the name and stores the number in index[0].
    private static String stripIndex(String name, int[] index) {
        int i = name.lastIndexOf("_");
        // A leading underscore or a non-digit after it keeps the name whole. A suffix that fails
        // to parse, such as "x_1a" or one past int range, also yields index 0 and the full name.
        if (i > 0 && i + 1 < name.length() && Character.isDigit(name.charAt(i+1))) {
            try {
                index[0] = Integer.parseInt(name.substring(i+1));
                return name.substring(0, i);
            }
            catch (NumberFormatException e) {}
        }
        index[0] = 0;
        return name;
    }

}

/*  End of ServletDataSet.java  */
