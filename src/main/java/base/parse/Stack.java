/*
 * LIFO stack of objects backed by an ArrayList, holding ConditionParse's bracket, operator and
 * folded-result strings. push ignores null, and pop on an empty stack returns "" instead of
 * throwing, so callers can pop past the bottom.
 */
package base.parse;

import java.util.ArrayList;

public class Stack {


    private ArrayList stack = new ArrayList();
    /**
     * Index of the top element, -1 after popping the last one; it starts at 0 even while empty.
     */
    private int iTop = 0;

    public Stack() {
    }

    public void init() {
        if (stack != null) {
            stack.clear();
        } else {
            stack = new ArrayList();
        }

        iTop = 0;
    }

    public void push(Object obj) {
        if (obj != null) {
            stack.add(obj);
            iTop = stack.size() - 1;
        }
    }

    public Object pop() {
        if (stack != null && stack.size() > 0) {
            Object obj = stack.get(stack.size() - 1);
            stack.remove(stack.size() - 1);
            iTop = stack.size() - 1;
            return obj;
        }

        return "";
    }

    public int getTop() {
        return iTop;
    }

    public int length() {
        if (stack != null) {
            return stack.size();
        }

        return 0;
    }

    public void printConent() {
        StringBuffer sbContent = new StringBuffer();
        if (stack != null && stack.size() > 0) {
            for (int i = 0; i < stack.size(); i++) {
                sbContent.append(stack.get(i)).append(";");
            }
        }
        System.out.println(sbContent);
    }
}
