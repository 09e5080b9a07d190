package ilog.views.maps.graphic.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Job: map styles with inheritance and change events.
 */
public class IlvMapStyleTest {

    static class Recorder implements StyleListener {
        final List events = new ArrayList();

        public void styleChanged(StyleEvent e) {
            events.add(e);
        }
    }

    @Test
    public void childrenInheritAndHearInheritedChanges() {
        IlvPolylineStyle parent = new IlvPolylineStyle();
        IlvPolylineStyle inheriting = new IlvPolylineStyle();
        IlvPolylineStyle own = new IlvPolylineStyle();
        inheriting.setParent(parent);
        own.setParent(parent);
        own.setForeground(Color.green);
        Recorder p = new Recorder();
        Recorder c1 = new Recorder();
        Recorder c2 = new Recorder();
        parent.addStyleListener(p);
        inheriting.addStyleListener(c1);
        own.addStyleListener(c2);

        parent.setForeground(Color.red);
        assertSame(Color.red, inheriting.getForeground());
        assertSame(Color.green, own.getForeground());
        assertEquals(1, p.events.size());
        // the change reaches the child that inherits the attribute, not the one that sets it
        assertEquals(1, c1.events.size());
        assertEquals("foreground", ((StyleEvent) c1.events.get(0)).getAttribute());
        assertEquals(0, c2.events.size());

        // a style that stops inheriting keeps the value it showed
        inheriting.setInherited("foreground", false);
        parent.setForeground(Color.blue);
        assertSame(Color.red, inheriting.getForeground());

        // styles with no listener of their own still pass the change down to a grandchild
        IlvPolylineStyle top = new IlvPolylineStyle();
        IlvPolylineStyle child = new IlvPolylineStyle();
        IlvPolylineStyle grandchild = new IlvPolylineStyle();
        child.setParent(top);
        grandchild.setParent(child);
        Recorder g = new Recorder();
        grandchild.addStyleListener(g);
        top.setForeground(Color.black);
        assertEquals(1, g.events.size());
    }

    @Test
    public void attributeOfAnOuterCompositeReachesAStyleTwoLevelsDown() {
        // the leaf is linked to its composite before that composite is put in another one
        IlvLinkStyle leaf = new IlvLinkStyle();
        IlvMapCompositeStyle inner = new IlvMapCompositeStyle();
        IlvMapCompositeStyle outer = new IlvMapCompositeStyle();
        leaf.setParent(inner);
        inner.setParent(outer);
        outer.setAttribute("lineWidth", 4f);
        assertEquals(4, leaf.getLineWidth(), 0);
    }
}
