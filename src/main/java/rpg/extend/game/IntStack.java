/*
 * Fixed-capacity int stack whose top is -1 when empty; a push when full or a pop when empty goes
 * past the array and throws ArrayIndexOutOfBoundsException.
 */
package rpg.extend.game;

/**
 * A simple integer stack with fixed capacity.
 */
class IntStack {

    private int[] stack;
    private int top;

    public IntStack(int capacity)
    {
        stack = new int[capacity];
        clear();
    }

    public final int pop()
    {
        return stack[top--];
    }

    public final void push(int val)
    {
        stack[++top] = val;
    }

    public final void clear()
    {
        top = -1;
    }
}
