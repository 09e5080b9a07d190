package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvMapUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A Swing panel managing the areas of interest of a view: named parts of the
 * map to come back to. "Add" stores the area the view shows under the name
 * typed in the field, "Remove" forgets the selected area, and "Show" (or a
 * double click in the list) zooms the view onto it.
 */
public class IlvJAreaOfInterestPanel extends JPanel {
    private static final String[] KEYS = {"Add", "Remove", "Show"};
    private static final String[] SHORT_LABELS = {"+", "-", ">"};

    private IlvManagerView view;
    private boolean showLabels = true;

    final DefaultListModel areas = new DefaultListModel();
    final JList list = new JList(areas);
    final JTextField nameField = new JTextField(10);
    final JButton[] buttons = new JButton[KEYS.length];

    /**
     * Creates a panel with no view.
     */
    public IlvJAreaOfInterestPanel() {
        super(new BorderLayout(2, 2));
        JPanel buttonPanel = new JPanel(new GridLayout(1, KEYS.length, 2, 2));
        for (int i = 0; i < KEYS.length; i++) {
            final int action = i;
            buttons[i] = new JButton();
            buttons[i].setToolTipText(getString(KEYS[i] + "Tip"));
            buttons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    perform(action);
                }
            });
            buttonPanel.add(buttons[i]);
        }
        nameField.setToolTipText(getString("NameTip"));
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    perform(2);
            }
        });
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(150, 100));
        add(nameField, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setShowLabels(true);
        updateButtons();
    }

    /** Sets the view whose areas are managed. */
    public void setView(IlvManagerView view) {
        this.view = view;
        updateButtons();
    }

    /** Returns the view whose areas are managed. */
    public IlvManagerView getView() {
        return view;
    }

    /** Returns whether the buttons show their text labels. */
    public boolean isShowLabels() {
        return showLabels;
    }

    /**
     * Sets whether the buttons show their text labels; otherwise they show a
     * one-character sign and keep their text in the tool tip.
     */
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        for (int i = 0; i < KEYS.length; i++)
            buttons[i].setText(showLabels ? getString(KEYS[i]) : SHORT_LABELS[i]);
        revalidate();
    }

    private void updateButtons() {
        boolean selected = list.getSelectedIndex() >= 0;
        buttons[0].setEnabled(view != null);
        buttons[1].setEnabled(selected);
        buttons[2].setEnabled(selected && view != null);
    }

    private void perform(int action) {
        int index = list.getSelectedIndex();
        if (action == 0 && view != null) {
            String name = nameField.getText().trim();
            if (name.length() == 0)
                name = getString("DefaultName") + (areas.size() + 1);
            areas.addElement(new Area(name, view.getVisibleArea()));
            list.setSelectedIndex(areas.size() - 1);
            nameField.setText("");
        } else if (action == 1 && index >= 0) {
            areas.remove(index);
        } else if (action == 2 && index >= 0 && view != null) {
            zoomTo(((Area) areas.get(index)).rect);
        }
    }

    // Zooms the view so that it shows the whole area, centred, with the same
    // scale along both axes.
    private void zoomTo(IlvRect area) {
        double w = view.getWidth(), h = view.getHeight();
        double s = Math.min(w / area.width, h / area.height);
        view.setTransformer(new IlvTransformer(s, 0, 0, s,
            (w - s * area.width) / 2 - s * area.x, (h - s * area.height) / 2 - s * area.y));
    }

    private static String getString(String key) {
        return IlvMapUtil.getString(IlvJAreaOfInterestPanel.class, "IlvJAreaOfInterestPanel." + key);
    }

    /** An area of interest: a name and a rectangle in manager coordinates. */
    static class Area {
        final String name;
        final IlvRect rect;

        Area(String name, IlvRect rect) {
            this.name = name;
            this.rect = rect;
        }

        public String toString() {
            return name;
        }
    }
}
