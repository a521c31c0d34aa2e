package ui.base;

public abstract class BaseMatchResultFragment extends BaseNesineFragment {

    /**
     * Null until setDataActionListener is called, so subclasses must check it before calling
     * onDataChanged.
     */
    protected DataActionListener dataActionListener;

    public interface DataActionListener {
        void onDataChanged();
    }

    /**
     * calling when setting data action listener
     *
     * @param r parameter
     */
    public void setDataActionListener (DataActionListener r) {
        this.dataActionListener = r;
    }


    /**
     * calling when data updated by child method
     */
    public abstract void notifyData();

}
