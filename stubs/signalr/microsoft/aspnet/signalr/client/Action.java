// Stand-in for the SignalR Java client's Action: a callback given a value.
package microsoft.aspnet.signalr.client;

public interface Action<T> {

    void run(T obj);
}
