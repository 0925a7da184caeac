package unnamed;

/** A piece of work that may throw. */
public interface RunnableTask {
    void run() throws Exception;
}
