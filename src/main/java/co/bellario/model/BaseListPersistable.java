package co.bellario.model;

/**
 * Base of the items the lists show: a BasePersistable with a title, ordered by its subclass.
 */
public abstract class BaseListPersistable<T> extends BasePersistable implements Titleable, Comparable<T> {

	private String title;

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
