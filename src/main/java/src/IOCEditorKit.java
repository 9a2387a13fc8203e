package src;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Plain text editor kit for the code, log, assembly and LLVM panes. Unlike the plain kit of
 * JEditorPane it does not wrap lines, so a long line scrolls horizontally.
 */
public class IOCEditorKit extends DefaultEditorKit implements ViewFactory {
    @Override
    public ViewFactory getViewFactory() {
        return this;
    }

    @Override
    public View create(Element element) {
        return new PlainView(element);
    }
}
