package app.coroutine;

/**
 * Abstract completion node with no members of its own.
 */
public abstract class JobNode extends CompletionNode {
}
