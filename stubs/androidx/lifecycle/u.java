// Stand-in for androidx ViewModel (obfuscated name androidx.lifecycle.u): state kept per owner by androidx.lifecycle.v.
package androidx.lifecycle;

public abstract class u {
}
