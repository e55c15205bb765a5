// Stand-in for androidx ViewModel: state kept per owner by ViewModelProvider.
package androidx.lifecycle;

public abstract class ViewModel {
}
