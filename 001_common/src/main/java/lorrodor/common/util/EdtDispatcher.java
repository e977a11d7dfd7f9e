package lorrodor.common.util;

import javax.swing.SwingUtilities;

import lorrodor.common.locale.ResourceManager;

public class EdtDispatcher implements Controller {
    private Controller delegate;

    private RefreshTask resetTask;
    private ValueDelivery clearTask;
    private IndexTask toggleTask;
    private ResetTask resetRunnable;
    private TextTask textTask;
    private PairTask pairTask;
    private CountTask intTask;
    private LimitTask countTask;
    private BoolTask boolTask;

    public EdtDispatcher(Controller delegate) {
        boolean toggled = SystemInfo.toggled;

        this.delegate = delegate;

        resetTask = new RefreshTask();
        clearTask = new ValueDelivery();
        toggleTask = new IndexTask();
        resetRunnable = new ResetTask();
        textTask = new TextTask();
        intTask = new CountTask();
        countTask = new LimitTask();
        pairTask = new PairTask();
        boolTask = new BoolTask();

        if (ResourceManager.toggled) {
            SystemInfo.toggled = !toggled;
        }
    }

    @Override
    public void addListener(StateListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void setTarget(Object target) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setTarget(target);
            if (!SystemInfo.toggled) {
                return;
            }
        }

        clearTask.setValue(target);
        SwingUtilities.invokeLater(clearTask);
    }

    @Override
    public void pause() {
        setTarget(null);
    }

    @Override
    public PropertyBag getState() {
        return delegate.getState();
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public void refresh() {
        delegate.refresh();
    }

    @Override
    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public int getIndex() {
        return delegate.getIndex();
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public void setIndex(int index) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setIndex(index);
            if (!SystemInfo.toggled) {
                return;
            }
        }

        intTask.setCount(index);
        SwingUtilities.invokeLater(intTask);
    }

    @Override
    public int getLevel() {
        return delegate.getLevel();
    }

    @Override
    public void setCount(int count) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setCount(count);
            if (!SystemInfo.toggled) {
                return;
            }
        }

        countTask.setLimit(count);
        SwingUtilities.invokeLater(countTask);
    }

    @Override
    public void setLevel(int level) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setLevel(level);
            if (!SystemInfo.toggled) {
                return;
            }
        }

        toggleTask.setIndex(level);
        SwingUtilities.invokeLater(toggleTask);
    }

    @Override
    public void setLocked(boolean locked) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setLocked(locked);
            if (!SystemInfo.toggled) {
                return;
            }
        }

        boolTask.setFlag(locked);
        SwingUtilities.invokeLater(boolTask);
    }

    @Override
    public void setPair(int level, String name) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setLevel(level);
            delegate.setName(name);
            if (!SystemInfo.toggled) {
                return;
            }
        }

        pairTask.setNumber(level);
        pairTask.setText(name);
        SwingUtilities.invokeLater(pairTask);
    }

    @Override
    public void clear() {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.clear();
            if (!SystemInfo.toggled) {
                return;
            }
        }
        SwingUtilities.invokeLater(resetRunnable);
    }

    @Override
    public void setName(String name) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setName(name);
            if (!SystemInfo.toggled) {
                return;
            }
        }

        textTask.setText(name);
        SwingUtilities.invokeLater(textTask);
    }

    @Override
    public void stop() {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.stop();
            if (!SystemInfo.toggled) {
                return;
            }
        }
        SwingUtilities.invokeLater(resetTask);
    }
    
    // Runnables that forward a call to the delegate on the event dispatch thread
    private class ValueDelivery implements Runnable {
        private Object value;

        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public void run() {
            delegate.setTarget(value);
        }
    }

    private class BoolTask implements Runnable {
        private boolean flag;

        private BoolTask() {
            flag = true;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            delegate.setLocked(flag);
        }
    }

    private class ResetTask implements Runnable {
        @Override
        public void run() {
            delegate.clear();
        }
    }

    private class ToggleTask implements Runnable {
        private boolean enabled;

        private ToggleTask() {
            enabled = false;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            delegate.setVisible(enabled);
        }
    }

    private class TextTask implements Runnable {
        private String text;

        private TextTask() {
            text = "";
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            delegate.setName(text);
        }
    }

    private class PairTask implements Runnable {
        private int number;
        private String text;

        private PairTask() {
            number = 0;
            text = "";
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            delegate.setLevel(number);
            delegate.setName(text);
        }
    }

    private class CountTask implements Runnable {
        private int count;

        private CountTask() {
            count = 0;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public void run() {
            delegate.setIndex(count);
        }
    }

    private class LimitTask implements Runnable {
        private int limit;

        private LimitTask() {
            limit = 100;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        @Override
        public void run() {
            delegate.setCount(limit);
        }
    }

    private class IndexTask implements Runnable {
        private int index;

        private IndexTask() {
            index = 0;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            delegate.setLevel(index);
        }
    }
    
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            delegate.stop();
        }
    }
}
