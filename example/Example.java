import space.welnetor.gmitohtml.Gmitohtml;

/** Does a host app's part: starts the daemon at HOST PORT and waits, while a browser uses it. */
public class Example {
    public static void main(String[] args) throws InterruptedException {
        Gmitohtml.startDaemon(args[0], args[1], false);
        System.out.println("Open http://" + args[0] + ":" + args[1] + "/gemini/" + args[2] + "/");
        Thread.currentThread().join();
    }
}
