/*
 * Checks and evaluates condition strings such as "caller>100 and callee<50": a line is split into
 * lowercased words, then parse only validates the grammar while execute computes a true or false
 * result from values a ConditionParam supplies. Both run the same shift-and-fold loop over a Stack
 * seeded with a "#" bottom marker. Brackets and AND/OR words are pushed, each simple expression is
 * checked or evaluated into one entry, and a completed operand is folded at once with the operator
 * and operand beneath it. The word array, word count and g_index are instance fields that every
 * parse or execute call rewrites, and the expression helpers report through g_index how far they
 * consumed. execute returns false both for a false result and for a malformed condition, so parse
 * is what tells the two apart.
 */
package base.parse;

public class ConditionParse {
    /**
     * Capacity of the word buffer; analysis_line writes each word at slot g_nWordNum, so a line
     * with more words makes that write throw, which parse and execute catch and turn into false.
     */
    private final int MAX_WORD_NUM = 128;

    /**
     * Three-way results of execute_condition; any value other than EXECUTE_ERROR is taken by
     * execute_condition_field as a truth value.
     */
    private final int EXECUTE_ERROR = -1;
    private final int EXECUTE_TRUE = 1;
    private final int EXECUTE_FALSE = 0;

    /**
     * Words of the last analysed line, lowercased and in order; only the first g_nWordNum slots
     * are meaningful, and all slots are reset to null before each analysis.
     */
    private String g_rWords[] = new String[MAX_WORD_NUM];
    private int g_nWordNum;
    /**
     * Index of the last word consumed by get_condition or execute_condition; the callers resume
     * from it and then step one past.
     */
    private int g_index;

    /**
     * True for an empty string or one made only of ' ' characters, false for null; analysis_line
     * uses it to drop the single-space words that get_word emits.
     */
    private boolean is_space_string(String str) {
        boolean bRet = false;
        if (str == null) {
            bRet = false;
        } else {
            int i;
            for (i=0; i<str.length(); i++) {
                if (str.charAt(i) !=  ' ') {
                    break;
                }
            }
            if (i >= str.length()) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * True when the whole string parses as a long, so an optional sign is accepted but decimals,
     * blanks and values beyond the long range are not; a failed parse prints its stack trace
     * before returning false.
     */
    private boolean is_digit_string(String str) {
        try {
            boolean bRet = false;
            if (str == null) {
                bRet = false;
            } else {
                Long.parseLong(str);
                bRet = true;
            }
            return bRet;
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * This and the keyword tests below compare case-insensitively against ConditionConst, so a
     * null argument simply yields false.
     */
    private boolean is_left_bracket(String str) {
        if (ConditionConst.WORD_LEFT_BRACKET.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_right_bracket(String str) {
        if (ConditionConst.WORD_RIGHT_BRACKET.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////
    // condition keywords
    // AND/OR
    ////////////////////////////////////////////////////////////////
    private boolean is_word_null(String str) {
        if (ConditionConst.WORD_NULL.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_and(String str) {
        if (ConditionConst.WORD_AND.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_or(String str) {
        if (ConditionConst.WORD_OR.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }


    ////////////////////////////////////////////////////////////////
    // expression keywords
    // parameter
    // caller/callee/p_XXXXX
    // like
    // is NULL
    // is NOT NULL
    ////////////////////////////////////////////////////////////////
    private boolean is_param_word(String str) {
        // caller/callee
        if (ConditionConst.WORD_CALLER.equalsIgnoreCase(str) || ConditionConst.WORD_CALLEE.equalsIgnoreCase(str)) {
            return true;
        }

        // p_XXXXX
        if (str != null && str.startsWith(ConditionConst.PARAM_PREFIX)) {
            // Two characters are cut off below as the prefix, so a word no longer than that has no
            // name part and is rejected.
            if (str.length() <= 2) {
                return false;
            }

            // format of p_XXXX : alpha, digit and underscore are allowed
            str = str.substring(2);
            boolean bRet = true;
            int iLen = str.length();
            // Stops at the first character outside ASCII letters, digits and '_'; a name part
            // "ab_1" passes while "a-b" fails.
            for (int i = 0; bRet && i < iLen; i++) {
                char c = str.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '_')) {
                    bRet = true;
                } else {
                    bRet = false;
                }
            }

            return bRet;
        }

        return false;
    }

    private boolean is_param_caller(String str) {
        if (ConditionConst.WORD_CALLER.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_param_callee(String str) {
        if (ConditionConst.WORD_CALLEE.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_like(String str) {
        if (ConditionConst.WORD_LIKE.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_is(String str) {
        if (ConditionConst.WORD_IS.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_not(String str) {
        if (ConditionConst.WORD_NOT.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_equal(String str) {
        if (ConditionConst.WORD_EQUAL.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_greater_and_equal(String str) {
        if (ConditionConst.WORD_GREATER_AND_EQUAL.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_less_than(String str) {
        if (ConditionConst.WORD_LESS_THAN.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_less_and_equal(String str) {
        if (ConditionConst.WORD_LESS_AND_EQUAL.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_not_equal(String str) {
        if (ConditionConst.WORD_NOT_EQUAL.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_word_greater_than(String str) {
        if (ConditionConst.WORD_GREATER_THAN.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts a LIKE pattern: a '%' at the start, the end or both, around a nonempty run of ASCII
     * letters and digits only. For "%ab%" i becomes 1 and iLen 3, so "ab" is scanned and passes;
     * "%" alone gives i=1 and iLen=0 and fails, and "a%b" fails because neither end is '%'.
     */
    private boolean is_like_string(String str) {
        boolean bRet = false;
        if (str != null && str.length() != 0) {
            int iLen = str.length();
            if (str.charAt(0) == '%' || str.charAt(iLen - 1) == '%') {
                // for pattern of like operator
                int i = 0;
                if (str.charAt(0) == '%') {
                    i++;
                }
                if (str.charAt(iLen - 1) == '%') {
                    iLen--;
                }
                if (i >= iLen) {
                    bRet = false;
                } else {
                    bRet = true;
                }

                for (; bRet && i < iLen; i++) {
                    char c = str.charAt(i);
                    if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        bRet = true;
                    } else {
                        bRet = false;
                    }
                }
            } else {
                bRet = false;
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    private boolean is_condition_list(String str) {
        if (ConditionConst.CONDITION_LIST.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    private boolean is_null_condition(String str) {
        if (ConditionConst.NULL_CONDITION.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////////
    // for condition execute
    //////////////////////////////////////////////////////////////////////
    private boolean is_value_true(String str) {
        if (ConditionConst.VALUE_TRUE.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }


    private boolean is_value_false(String str) {
        if (ConditionConst.VALUE_FALSE.equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * A condition value is either marker; execute's stack holds these strings in place of
     * evaluated expressions.
     */
    private boolean is_condition_value(String str) {
        if (!is_value_true(str) && !is_value_false(str)) {
            return false;
        }
        return true;
    }

    /**
     * Reads one word starting at iLocation into g_rWords[iCurNum], lowercased, and returns the
     * position just after it, or -1 when the position is past the end or on a '\r' or '\n'.
     * Operators, brackets and a single space each form their own word, while any other run of
     * characters extends until the next such delimiter or line break.
     */
    private int get_word(String sLine, int iLocation, int iCurNum) {
        if (sLine == null || iLocation >= sLine.length() || sLine.charAt(iLocation) == '\r' || sLine.charAt(iLocation) == '\n') {
            return -1;
        }

        boolean bFinished = false;
        int iStart = iLocation;
        int iEnd = iStart;
        // bFinished ends the scan after the current character; for "caller>=5" starting at 0, the
        // letters run to index 5, whose next character '>' finishes the word "caller" (end 6), and
        // a call at 6 yields ">=" (end 8).
        for (int i = iLocation; !bFinished && i < sLine.length(); i++) {
            if (sLine.charAt(i) == '\r' || sLine.charAt(i) == '\n') {
                break;
            }

            switch (sLine.charAt(i)) {
                case '>':
                    iEnd++;

                    // XXX>=XX
                    if (i + 1 < sLine.length() && sLine.charAt(i + 1) == '=') {
                        iEnd++;
                    }

                    // next word is finished
                    bFinished = true;
                    break;

                case '<':
                    iEnd++;

                    // XXX<=YYY
                    if (i + 1 < sLine.length() && (sLine.charAt(i + 1) == '=' || sLine.charAt(i + 1) == '>')) {
                        iEnd++;
                    }

                    // next word is finished
                    bFinished = true;
                    break;

                // '=' never combines with the next character, so "=<" is read as two words.
                case '=':
                    iEnd++;
                    // next word is finished
                    bFinished = true;
                    break;

                // Space and brackets are one-character words; the spaces are discarded later by
                // analysis_line.
                case ' ':
                case '(':
                case ')':
                    // XXX )YYY
                    iEnd++;

                    // next word is finished
                    bFinished = true;
                    break;

                default:
                    // XXXX
                    iEnd++;

                    // XXXX)
                    if (i + 1 < sLine.length()) {
                        switch (sLine.charAt(i+1)) {
                            // XXXX)
                            case ')':

                                // XXXX(
                            case '(':

                                // XXXX >YYY
                            case '>':

                                // XXXX <YYY
                            case '<':

                                // XXXX =YYY
                            case '=':

                                // XXXX YYY
                            case ' ':

                                // XXXX\r --- XXXX\n
                            case '\r':
                            case '\n':
                                bFinished = true;
                                break;
                        }
                    }
                    break;
            }
        }

        // Lowercasing here means keyword tests, like patterns and parameter lookups all see
        // lowercase text.
        g_rWords[iCurNum] = sLine.substring(iStart, iEnd).toLowerCase();
        iLocation = iEnd;
        return iLocation;
    }

    /**
     * Splits sLine into g_rWords and sets g_nWordNum, stopping at the first line break so any
     * later text is ignored. A null line returns 0 before anything is reset.
     */
    private int analysis_line(String sLine) {
        if (sLine == null) {
            return 0;
        }

        g_nWordNum = 0;
        for (int i = 0; i < g_rWords.length; i++) {
            g_rWords[i] = null;
        }

        int iLocation = 0;

        // i jumps to the position get_word returns, which is at least one past the start whenever
        // it is not -1, so the loop always advances.
        for (int i = 0; i < sLine.length(); i = iLocation) {
            iLocation = get_word(sLine, i, g_nWordNum);

            if (iLocation == -1) {
                break;
            }

            // A space word is written into the current slot but the count is not advanced, so the
            // next word overwrites it.
            if (is_space_string(g_rWords[g_nWordNum]) == false) {
                g_nWordNum++;
            }
        }
        return g_nWordNum;
    }

    /*******************************************************
     define if the expression is correct or not
     *
     ******************************************************/
    private boolean get_condition(int iCurWord) {
        try {
            // Holds the operator and its right-hand operand when the expression is not of the IS
            // form.
            String rWords[] = new String[2];

            int i = iCurWord;

            // Starts as an error and is cleared only when one of the accepted shapes is fully
            // matched.
            boolean bErrorFound = true;

            // satisfy format of caller/callee/p_xxxxx is [not] null
            if (is_param_word(g_rWords[i]) == false) {
                return false;
            }
            i++;

            // IS form: the parameter word followed by is, an optional not, and null; without the
            // closing null the expression is rejected.
            if (i < g_nWordNum && is_word_is(g_rWords[i]) == true) {
                i++;
                if (i < g_nWordNum && is_word_not(g_rWords[i]) == true) {
                    i++;
                }

                if (i < g_nWordNum && is_word_null(g_rWords[i]) == true) {
                    bErrorFound = false;
                }
            } else if (i + 1 < g_nWordNum) {
                // Otherwise two more words are needed, an operator and an operand; a parameter
                // word at the end of the line matches neither branch and fails.
                rWords[0] = g_rWords[i];
                rWords[1] = g_rWords[i + 1];

                i++;

                // like
                if (is_word_like(rWords[0]) && is_like_string(rWords[1])) {
                    bErrorFound = false;
                } else if (is_param_word(rWords[1]) || is_digit_string(rWords[1])) {
                    // The right side may be a parameter word or a long-parsable number, and only
                    // then is the operator checked against the six comparison words.
                    if ((is_word_equal(rWords[0]) ||
                            is_word_not_equal(rWords[0]) ||
                            is_word_greater_than(rWords[0]) ||
                            is_word_greater_and_equal(rWords[0]) ||
                            is_word_less_than(rWords[0]) ||
                            is_word_less_and_equal(rWords[0]))) {
                        bErrorFound = false;
                    }
                }
            }

            // g_index is the last word consumed (null, or the operand); for "caller>100" starting
            // at 0 the words are caller, >, 100, so it is 2.
            g_index = i;
            if (bErrorFound == false) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Checks only the form of sCondition; no parameter values are involved.
     */
    public boolean parse(String sCondition) {
        return parse_condition_field(sCondition);
    }

    /**
     * Each completed expression or closed bracket becomes a CONDITION_LIST entry, and the inner
     * loop keeps reducing list-operator-list triples at the top, so operators combine strictly
     * left to right. The condition is valid only if what remains is one CONDITION_LIST or
     * NULL_CONDITION directly above the "#" marker.
     */
    private boolean parse_condition_field(String sCondition) {
        try {
            analysis_line(sCondition);

            // condition
            Stack stack = new Stack();
            String rWords[] = new String[3];
            // The marker lets the final check see that exactly one entry is left above the bottom.
            stack.push("#");

            // begin format the condition-field
            boolean bErrorFound = false;
            boolean bGetConditionList = false;
            int i = 0;
            // null-condition
            if (g_nWordNum <= 0) {
                stack.push(ConditionConst.NULL_CONDITION);
            }

            while (i < g_nWordNum && bErrorFound == false) {
                // (
                if (is_left_bracket(g_rWords[i]) == true) {
                    stack.push(g_rWords[i]);
                } else if (is_right_bracket(g_rWords[i]) == true) {
                    // A closing bracket must find a finished condition list directly above its
                    // opening bracket; "()" or "(caller>1 and)" is an error.
                    rWords[0] = (String) stack.pop();
                    rWords[1] = (String) stack.pop();
                    // (condition-list)
                    if (is_condition_list(rWords[0]) && is_left_bracket(rWords[1])) {
                        stack.push(ConditionConst.CONDITION_LIST);
                        // Setting the flag lets the bracketed list fold with an operator waiting
                        // below the bracket.
                        bGetConditionList = true;
                    } else {
                        bErrorFound = true;
                    }
                } else if (is_word_and(g_rWords[i]) || is_word_or(g_rWords[i])) {
                    stack.push(g_rWords[i]);
                } else if (is_word_null(g_rWords[i])) {
                    // NULL_CONDITION never folds with AND/OR, so null is accepted only as the
                    // whole condition; "null and caller>1" leaves entries unfolded.
                    stack.push(ConditionConst.NULL_CONDITION);
                } else {
                    // caller/callee/p_xxxxx/[not] null/like/>/=
                    bGetConditionList = get_condition(i);
                    // get_condition validated the expression starting at word i; moving i to its
                    // last word lets the i++ at the loop end land on the word after it.
                    i = g_index;
                    if (bGetConditionList == true) {
                        stack.push(ConditionConst.CONDITION_LIST);
                    } else {
                        bErrorFound = true;
                    }
                }


                // condition-list AND/OR condition-list
                while (bErrorFound == false && bGetConditionList) {
                    // Stack.pop returns "" on an empty stack, so near the bottom the triple can
                    // hold "" entries; they fail the checks and are pushed back unchanged below
                    // the marker.
                    rWords[0] = (String) stack.pop();
                    rWords[1] = (String) stack.pop();
                    rWords[2] = (String) stack.pop();
                    bGetConditionList = false;

                    // There is no precedence: in "a or b and c" the pair a or b is reduced as soon
                    // as b is done, and the result is then combined with c.
                    if (is_condition_list(rWords[0]) &&
                            is_condition_list(rWords[2])) {
                        if (is_word_and(rWords[1]) || is_word_or(rWords[1])) {
                            stack.push(ConditionConst.CONDITION_LIST);
                            bGetConditionList = true;
                        }
                    }

                    if (bGetConditionList == false) {
                        stack.push(rWords[2]);
                        stack.push(rWords[1]);
                        stack.push(rWords[0]);
                    }
                }

                i++;
            }

            // check if error found here
            if (bErrorFound == false) {
                // Two pops suffice: if the second one is not "#", more than one entry is left.
                rWords[0] = (String) stack.pop();
                rWords[1] = (String) stack.pop();
                if ("#".equals(rWords[1])) {
                    // # ( null-condition)
                    // # (conditions)
                    if (is_null_condition(rWords[0]) ||
                            is_condition_list(rWords[0])) {
                        bErrorFound = false;
                    } else {
                        bErrorFound = true;
                    }
                } else {
                    // words left unfolded
                    bErrorFound = true;
                }
            }

            // OK
            if (bErrorFound == false) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Matches the lowercased value against a pattern already checked by is_like_string: %x% means
     * contains, %x means ends with and x% means starts with; pattern "%ab" matches "xab" but not
     * "abx". A null pattern or value yields false.
     */
    private boolean execute_like_sentence(String sPattern, String sParamValue) {
        try {
            boolean bRet = false;

            if (sPattern == null || sParamValue == null) {
                return false;
            }
            // The pattern was lower-cased when parsed, so the value is compared in lower case too.
            sParamValue = sParamValue.toLowerCase();

            if (sPattern.startsWith("%") && sPattern.endsWith("%")) {
                sPattern = sPattern.substring(1, sPattern.length() - 1);

                if (sParamValue.indexOf(sPattern) >= 0) {
                    bRet = true;
                }
            } else if (sPattern.startsWith("%")) {
                sPattern = sPattern.substring(1);

                if (sParamValue.endsWith(sPattern)) {
                    bRet = true;
                }
            } else if (sPattern.endsWith("%")) {
                sPattern = sPattern.substring(0, sPattern.length() - 1);

                if (sParamValue.startsWith(sPattern)) {
                    bRet = true;
                }
            }
            return bRet;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * True only if the condition evaluates to true, or is empty or the single word null; malformed
     * input also gives false.
     */
    public boolean execute(String sCondition, ConditionParam param) {
        return execute_condition_field(sCondition, param);
    }

    /**
     * Same shift-and-fold loop as parse_condition_field, but each expression is evaluated at once
     * and pushed as VALUE_TRUE or VALUE_FALSE, and folding applies AND/OR to those values. Every
     * expression is evaluated, so an error in one operand makes the whole result false even when
     * the other operand would decide it.
     */
    private boolean execute_condition_field(String sCondition, ConditionParam param) {
        try {
            boolean bResult = false;
            analysis_line(sCondition);

            // condition
            Stack stack = new Stack();
            String rWords[] = new String[3];
            stack.push("#");

            // begin format the condition-field
            boolean bErrorFound = false;
            boolean bGetConditionValue = false;
            int i = 0;
            // null-condition
            if (g_nWordNum <= 0) {
                stack.push(ConditionConst.NULL_CONDITION);
            }

            while (i < g_nWordNum && bErrorFound == false) {
                // (
                if (is_left_bracket(g_rWords[i]) == true) {
                    stack.push(g_rWords[i]);
                } else if (is_right_bracket(g_rWords[i]) == true) {
                    // true/false (
                    rWords[0] = (String) stack.pop();
                    rWords[1] = (String) stack.pop();
                    // (true/false)
                    if (is_condition_value(rWords[0]) && is_left_bracket(rWords[1])) {
                        stack.push(rWords[0]);
                        bGetConditionValue = true;
                    } else {
                        bErrorFound = true;
                    }
                } else if (is_word_and(g_rWords[i]) || is_word_or(g_rWords[i])) {
                    stack.push(g_rWords[i]);
                } else if (is_word_null(g_rWords[i])) {
                    stack.push(ConditionConst.NULL_CONDITION);
                } else {
                    // caller/callee/p_xxxxx/[not] null/like/>/=
                    int iExeResult = execute_condition(i, param);
                    i = g_index;
                    if (iExeResult == EXECUTE_ERROR) {
                        bErrorFound = true;
                    } else {
                        bGetConditionValue = true;
                        // condition-value
                        if (iExeResult == EXECUTE_TRUE) {
                            stack.push(ConditionConst.VALUE_TRUE);
                        } else {
                            stack.push(ConditionConst.VALUE_FALSE);
                        }
                    }
                }


                // condition-value AND/OR condition-value
                while (bErrorFound == false && bGetConditionValue) {
                    // With main's data, "caller>100 and callee<50" pushes true, and, true, which
                    // folds to a single true before the third expression is read.
                    rWords[0] = (String) stack.pop();
                    rWords[1] = (String) stack.pop();
                    rWords[2] = (String) stack.pop();
                    bGetConditionValue = false;

                    // Left to right without precedence: with a true and b and c false, "a or b and
                    // c" folds a or b to true, then true and c to false.
                    if (is_condition_value(rWords[0]) && is_condition_value(rWords[2])) {
                        if (is_word_and(rWords[1])) {
                            if (is_value_true(rWords[0]) && is_value_true(rWords[2])) {
                                stack.push(ConditionConst.VALUE_TRUE);
                            } else {
                                stack.push(ConditionConst.VALUE_FALSE);
                            }
                            bGetConditionValue = true;
                        } else if (is_word_or(rWords[1])) {
                            if (is_value_true(rWords[0]) || is_value_true(rWords[2])) {
                                stack.push(ConditionConst.VALUE_TRUE);
                            } else {
                                stack.push(ConditionConst.VALUE_FALSE);
                            }
                            bGetConditionValue = true;
                        }
                    }

                    if (bGetConditionValue == false) {
                        stack.push(rWords[2]);
                        stack.push(rWords[1]);
                        stack.push(rWords[0]);
                    }
                }

                i++;
            }

            // check if error found here
            if (bErrorFound == false) {
                rWords[0] = (String) stack.pop();
                rWords[1] = (String) stack.pop();
                // Only a single true value or null condition directly above "#" yields true; a
                // false value or leftover entries give false.
                if ("#".equals(rWords[1])) {
                    // # ( null-condition)
                    // # (true)
                    if (is_null_condition(rWords[0]) ||
                            is_value_true(rWords[0])) {
                        bResult = true;
                    } else {
                        bResult = false;
                    }
                } else {
                    bResult = false;
                }
            }

            if (bResult == true) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /*******************************************************
     evaluate one expression
     return :
     1 -- true, 0 -- false, -1 -- error
     ******************************************************/
    private int execute_condition(int iCurWord, ConditionParam param) {
        try {
            // param :format -> p_xxxx
            String sParamValue = "";
            String rWords[] = new String[3];
            int i = iCurWord;

            // null point
            if (param == null) {
                return EXECUTE_ERROR;
            }

            if (is_param_word(g_rWords[i]) == false) {
                return EXECUTE_ERROR;
            }

            // get the paramvalue from param
            sParamValue = (String) param.getParam(g_rWords[i]);

            i++;
            boolean bErrorFound = true;
            // Stays EXECUTE_FALSE unless a branch below proves the expression true; bErrorFound
            // decides whether it is returned at all.
            int bRet = EXECUTE_FALSE;

            // caller/callee/p_xxxxx is [not] null
            // is
            if (i < g_nWordNum && is_word_is(g_rWords[i]) == true) {
                // Both IS forms treat a value that is null or blank after trim as missing: for "
                // " the expression "is null" is true and "is not null" false.
                i++;

                // is not
                if (i < g_nWordNum && is_word_not(g_rWords[i]) == true) {
                    i++;
                    // is not null
                    if (i < g_nWordNum && is_word_null(g_rWords[i]) == true) {
                        // param value is not null
                        if (sParamValue != null && sParamValue.trim().length() > 0) {
                            bRet = EXECUTE_TRUE;
                        }
                        bErrorFound = false;
                    }
                }
                // is null
                else {
                    if (i < g_nWordNum && is_word_null(g_rWords[i]) == true) {
                        // param value is null
                        if (sParamValue == null || sParamValue.trim().length() == 0) {
                            bRet = EXECUTE_TRUE;
                        }
                        bErrorFound = false;
                    }
                }
            } else if (i + 1 < g_nWordNum) {
                rWords[0] = g_rWords[i];
                rWords[1] = g_rWords[i + 1];

                i++;

                // like
                if (is_word_like(rWords[0]) == true && is_like_string(rWords[1]) == true) {
                    // A null parameter value makes the like false, not an error.
                    if (execute_like_sentence(rWords[1], sParamValue)) {
                        bRet = EXECUTE_TRUE;
                    } else {
                        bRet = EXECUTE_FALSE;
                    }
                    bErrorFound = false;
                } else if (is_param_word(rWords[1]) || is_digit_string(rWords[1])) {
                    // A parameter on the right is replaced by its value, which must parse as a
                    // long or the expression is an error.
                    if (is_param_word(rWords[1])) {
                        rWords[1] = (String) param.getParam(rWords[1]);
                        if (is_digit_string(rWords[1]) == false) {
                            return EXECUTE_ERROR;
                        }
                    }

                    // param value is number string
                    if (is_digit_string(sParamValue) == false) {
                        // The left value must be a long as well, so a missing parameter makes any
                        // comparison an error.
                        return EXECUTE_ERROR;
                    }

                    // =
                    if (is_word_equal(rWords[0]) == true) {
                        // compareAsLong gives -1, 0 or 1, so each operator maps to one test: >= is
                        // anything but -1 and <= anything but 1. For 101 against 99 it gives 1,
                        // making >, >= and <> true.
                        if (compareAsLong(sParamValue, rWords[1]) == 0) {
                            bRet = EXECUTE_TRUE;
                        }
                        bErrorFound = false;
                    } else if (is_word_not_equal(rWords[0]) == true) {
                        // <>
                        if (compareAsLong(sParamValue, rWords[1]) != 0) {
                            bRet = EXECUTE_TRUE;
                        } else {
                            bRet = EXECUTE_FALSE;
                        }
                        bErrorFound = false;
                    } else if (is_word_greater_than(rWords[0]) == true) {
                        // >
                        if (compareAsLong(sParamValue, rWords[1]) == 1) {
                            bRet = EXECUTE_TRUE;
                        } else {
                            bRet = EXECUTE_FALSE;
                        }
                        bErrorFound = false;
                    } else if (is_word_greater_and_equal(rWords[0]) == true) {
                        // >=
                        if (compareAsLong(sParamValue, rWords[1]) != -1) {
                            bRet = EXECUTE_TRUE;
                        } else {
                            bRet = EXECUTE_FALSE;
                        }
                        bErrorFound = false;
                    } else if (is_word_less_than(rWords[0]) == true) {
                        // <
                        if (compareAsLong(sParamValue, rWords[1]) == -1) {
                            bRet = EXECUTE_TRUE;
                        } else {
                            bRet = EXECUTE_FALSE;
                        }
                        bErrorFound = false;
                    } else if (is_word_less_and_equal(rWords[0]) == true) {
                        // <=
                        if (compareAsLong(sParamValue, rWords[1]) != 1) {
                            bRet = EXECUTE_TRUE;
                        } else {
                            bRet = EXECUTE_FALSE;
                        }
                        bErrorFound = false;
                    }
                }
            }

            // Early error returns above leave g_index unchanged; the caller stops at any error, so
            // it is not read then.
            g_index = i;
            if (bErrorFound == false) {
                return bRet;
            }

            return EXECUTE_ERROR;
        } catch (Exception ex) {
            ex.printStackTrace();
            return EXECUTE_ERROR;
        }
    }

    /*******************************************************
     strs must all be number string
     return :
     0 -- str1 == str2
     -1 -- str1 < str2
     1 -- str1 > str2
     *******************************************************/
    private int compareAsLong(String str1, String str2) throws Exception {
        try {
            // A non-numeric string throws NumberFormatException, which is rethrown to
            // execute_condition's handler and becomes EXECUTE_ERROR.
            long l1 = Long.parseLong(str1);
            long l2 = Long.parseLong(str2);

            if (l1 == l2) {
                return 0;
            }

            // Equality was handled above, so l1 <= l2 here means strictly less.
            if (l1 <= l2) {
                return -1;
            }

            return 1;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * With caller 101, callee 30 and p_callee 99 the comparisons are 101>100, 30<50 and 101>99,
     * all true, so it prints true.
     */
    public static void main(String Args[]) {
        ConditionParse parse = new ConditionParse();
        String sCond = "caller>100 and callee<50 and caller>p_callee";
        ConditionParam param = new ConditionParam();
        param.setParam("caller", "101");
        param.setParam("callee", "30");
        param.setParam("p_callee", "99");

        // a valid condition-field
        if (parse.parse(sCond)) {
            System.out.println(parse.execute(sCond, param));
        }
        // not a valid condition-field
        else {
            System.out.println("[" + sCond + "] is not a valid condition-field.");
        }
    }
}
