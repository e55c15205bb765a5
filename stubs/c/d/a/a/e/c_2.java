// Stand-in for play-services OnCompleteListener (obfuscated name c.d.a.a.e.c): told when a Task h completes.
package c.d.a.a.e;

public interface c_2<T> {
    /** onComplete(Task) */
    void a(h<T> task);
}
