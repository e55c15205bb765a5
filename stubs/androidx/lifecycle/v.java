// Stand-in for androidx ViewModelProvider (obfuscated name androidx.lifecycle.v): one ViewModel per owner fragment and class.
package androidx.lifecycle;

import androidx.fragment.app.Fragment;
import java.util.Map;

public class v {
	private final Map<Class<?>, Object> store;

	public v(Fragment owner) {
		store = owner.viewModels;
	}

	/** get */
	public <T extends u> T a(Class<T> modelClass) {
		Object model = store.get(modelClass);
		if (model == null) {
			try {
				model = modelClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Cannot create an instance of " + modelClass, e);
			}
			store.put(modelClass, model);
		}
		return modelClass.cast(model);
	}
}
