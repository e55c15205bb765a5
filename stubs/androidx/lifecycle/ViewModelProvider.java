// Stand-in for androidx ViewModelProvider: one ViewModel per owner fragment and class.
package androidx.lifecycle;

import androidx.fragment.app.Fragment;

import java.util.Map;

public class ViewModelProvider {
	private final Map<Class<?>, Object> store;

	public ViewModelProvider(Fragment owner) {
		store = owner.viewModels;
	}

	public <T extends ViewModel> T get(Class<T> modelClass) {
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
