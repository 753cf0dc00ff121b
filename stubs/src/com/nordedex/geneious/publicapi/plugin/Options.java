// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.components.GComboBox;
import com.nordedex.geneious.publicapi.documents.XMLSerializationException;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;
import org.virion.jam.util.SimpleListener;

/**
 * Named, typed values that a user sets before an action runs, laid out as a panel. Options enable their dependents
 * according to their own value, tell their listeners when they change, and round-trip through XML.
 */
public class Options {
    public enum Alignment { HORIZONTAL_ALIGN }

    public enum PageChooserType { COMBO_BOX }

    private final Class owner;
    private final Map<String, Option> options = new LinkedHashMap<String, Option>();
    private final List<List<Object>> rows = new ArrayList<List<Object>>();
    private List<Object> horizontalRow;
    private final List<SimpleListener> changeListeners = new ArrayList<SimpleListener>();
    private final Map<String, Options> childOptions = new LinkedHashMap<String, Options>();
    private ComboBoxOption<OptionValue> childOptionsPageChooser;
    private JPanel panel;

    public Options(Class owner) {
        this.owner = owner;
    }

    public Options(Class owner, String name) {
        this(owner);
    }

    /** Rebuilds options written by {@link #toXML()}. */
    public Options(Element element) throws XMLSerializationException {
        this(Options.class);
        for (Element optionElement : (List<Element>) element.getChildren("option")) {
            add(Option.fromXML(optionElement));
        }
    }

    public Element toXML() {
        Element element = new Element("options").setAttribute("class", getClass().getName());
        for (Option option : options.values()) {
            Element optionElement = option.toXML();
            if (optionElement != null) {
                element.addContent(optionElement);
            }
        }
        return element;
    }

    /** @return a new Options of this class made from this one's XML */
    Options copy() {
        try {
            return fromXML(toXML());
        } catch (XMLSerializationException e) {
            throw new IllegalStateException(getClass().getName() + " cannot be made from XML", e);
        }
    }

    /** @return the Options that {@link #toXML()} wrote, made by the (Element) constructor of the class it names */
    static Options fromXML(Element element) throws XMLSerializationException {
        try {
            Constructor<?> fromXML = Class.forName(element.getAttributeValue("class")).getDeclaredConstructor(Element.class);
            fromXML.setAccessible(true);
            return (Options) fromXML.newInstance(element);
        } catch (ReflectiveOperationException e) {
            throw new XMLSerializationException(e.toString());
        }
    }

    private <T extends Option> T add(T option) {
        options.put(option.getName(), option);
        addToLayout(option);
        option.addChangeListener(new SimpleListener() {
            public void objectChanged() {
                fireChanged();
            }
        });
        return option;
    }

    private void addToLayout(Object item) {
        if (horizontalRow != null) {
            horizontalRow.add(item);
        } else {
            rows.add(new ArrayList<Object>(Arrays.asList(item)));
        }
    }

    private void fireChanged() {
        for (SimpleListener listener : new ArrayList<SimpleListener>(changeListeners)) {
            listener.objectChanged();
        }
    }

    public BooleanOption addBooleanOption(String name, String label, Boolean defaultValue) {
        return add(new BooleanOption(name, label, defaultValue));
    }

    public IntegerOption addIntegerOption(String name, String label, int defaultValue, int minimum, int maximum) {
        return add(new IntegerOption(name, label, defaultValue, minimum, maximum));
    }

    public DoubleOption addDoubleOption(String name, String label, double defaultValue, double minimum, double maximum) {
        return add(new DoubleOption(name, label, defaultValue, minimum, maximum));
    }

    /**
     * The emptyDescription argument is ignored in this stub, while the host API shows that text in
     * the field whenever it is empty.
     */
    public StringOption addStringOption(String name, String label, String defaultValue, String emptyDescription) {
        return add(new StringOption(name, label, defaultValue));
    }

    public EditableComboBoxOption addEditableComboBoxOption(String name, String label, String defaultValue, String[] suggestions) {
        return add(new EditableComboBoxOption(name, label, defaultValue, suggestions));
    }

    public EditableComboBoxOption addEditableComboBoxOption(String name, String label, String defaultValue, String[] suggestions, int columns) {
        return addEditableComboBoxOption(name, label, defaultValue, suggestions);
    }

    public <T extends OptionValue> ComboBoxOption<T> addComboBoxOption(String name, String label, T[] values, T defaultValue) {
        return add(new ComboBoxOption<T>(name, label, Arrays.asList(values), defaultValue));
    }

    /**
     * The alignment argument is ignored here, so the buttons always sit in one left-aligned row,
     * while the host API lays the buttons out according to the alignment it is given.
     */
    public <T extends OptionValue> RadioOption<T> addRadioOption(String name, String label, List<T> values, T defaultValue, Alignment alignment) {
        return add(new RadioOption<T>(name, label, values, defaultValue));
    }

    public FileSelectionOption addFileSelectionOption(String name, String label, String defaultPath) {
        return add(new FileSelectionOption(name, label, defaultPath));
    }

    public FileSelectionOption addExecutableFileSelectionOption(String name, String label, String defaultPath) {
        return addFileSelectionOption(name, label, defaultPath);
    }

    public Option addCustomComponent(JComponent component) {
        return add(new CustomComponentOption("component" + options.size(), component));
    }

    public <T extends Option> T addCustomOption(T option) {
        return add(option);
    }

    /**
     * The startWithNoRows argument is ignored in this stub, which always begins with one row
     * copied from the template, while the host API starts with no rows when the argument is true.
     */
    public MultipleOptions addMultipleOptions(String name, Options template, boolean startWithNoRows) {
        return add(new MultipleOptions(name, template));
    }

    public void addLabel(String label) {
        addToLayout(new JLabel(label));
    }

    public void addDivider(String label) {
        addToLayout(new JSeparator());
    }

    public void beginAlignHorizontally(String label, boolean alignWithOtherRows) {
        horizontalRow = new ArrayList<Object>();
        if (label != null && label.length() > 0) {
            horizontalRow.add(new JLabel(label));
        }
        rows.add(horizontalRow);
    }

    public void endAlignHorizontally() {
        horizontalRow = null;
    }

    public void addChildOptions(String name, String label, String description, Options child) {
        childOptions.put(name, child);
        child.addChangeListener(new SimpleListener() {
            public void objectChanged() {
                fireChanged();
            }
        });
    }

    /** Adds the choice of which child options to show, one page each. */
    public Option addChildOptionsPageChooser(String name, String label, List<String> dependentOptionNames, PageChooserType type, boolean alignWithOtherRows) {
        List<OptionValue> pages = new ArrayList<OptionValue>();
        for (String childName : childOptions.keySet()) {
            pages.add(new OptionValue(childName, childName));
        }
        childOptionsPageChooser = add(new ComboBoxOption<OptionValue>(name, label, pages, pages.get(0)));
        return childOptionsPageChooser;
    }

    public Option getChildOptionsPageChooser() {
        return childOptionsPageChooser;
    }

    public List<Option> getOptions() {
        return new ArrayList<Option>(options.values());
    }

    public Option getOption(String name) {
        return options.get(name);
    }

    /** @return the option's value, or null if there is no option of that name */
    public Object getValue(String name) {
        Option option = options.get(name);
        return option == null ? null : option.getValue();
    }

    public String getValueAsString(String name) {
        return options.get(name).getValueAsString();
    }

    public void setValueFromString(String name, String value) {
        Option option = options.get(name);
        if (option == null) {
            throw new IllegalArgumentException("No option named " + name);
        }
        option.setValueFromString(value);
    }

    public void addChangeListener(SimpleListener listener) {
        changeListeners.add(listener);
    }

    /** @return a message saying what is wrong with the values, or null if they can be used */
    public String verifyOptionsAreValid() {
        return null;
    }

    public void setInScrollPane(boolean inScrollPane) {
        // this host shows every panel at its full size
    }

    private Preferences preferences(String key) {
        return Preferences.userNodeForPackage(owner).node(owner.getSimpleName() + "." + key);
    }

    public void savePreferences(String key) {
        for (Option option : options.values()) {
            preferences(key).put(option.getName(), option.getValueAsString());
        }
    }

    public void restorePreferences(String key, boolean includeAdvanced) {
        for (Option option : options.values()) {
            String saved = preferences(key).get(option.getName(), null);
            if (saved != null) {
                option.setValueFromString(saved);
            }
        }
    }

    /** @return this options' panel, made once by {@link #createPanel()} */
    public final JPanel getPanel() {
        if (panel == null) {
            panel = createPanel();
        }
        return panel;
    }

    protected JPanel createPanel() {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        for (List<Object> row : rows) {
            JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT));
            for (Object item : row) {
                if (item instanceof Option) {
                    Option option = (Option) item;
                    if (!(option instanceof BooleanOption) && option.getLabel().length() > 0) {
                        line.add(new JLabel(option.getLabel()));
                    }
                    line.add(option.getComponent());
                } else {
                    line.add((Component) item);
                }
            }
            line.setAlignmentX(Component.LEFT_ALIGNMENT);
            result.add(line);
        }
        if (!childOptions.isEmpty()) {
            final CardLayout cards = new CardLayout();
            final JPanel pages = new JPanel(cards);
            for (Map.Entry<String, Options> child : childOptions.entrySet()) {
                pages.add(child.getValue().getPanel(), child.getKey());
            }
            if (childOptionsPageChooser != null) {
                cards.show(pages, childOptionsPageChooser.getValue().getName());
                childOptionsPageChooser.addChangeListener(new SimpleListener() {
                    public void objectChanged() {
                        cards.show(pages, childOptionsPageChooser.getValue().getName());
                    }
                });
            }
            pages.setAlignmentX(Component.LEFT_ALIGNMENT);
            result.add(pages);
        }
        return result;
    }

    /** One of the values a combo box or radio option offers: toString() is its name. */
    public static class OptionValue {
        private final String name;
        private final String label;

        public OptionValue(String name, String label) {
            this(name, label, null);
        }

        public OptionValue(String name, String label, String description) {
            this.name = name;
            this.label = label;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public boolean equals(Object o) {
            return o instanceof OptionValue && ((OptionValue) o).name.equals(name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name;
        }
    }

    public abstract static class Option<V, C extends JComponent> {
        private final String name;
        private final String label;
        private V value;
        private C component;
        private boolean updatingComponent;
        private boolean enabled = true;
        private String description;
        private final List<SimpleListener> changeListeners = new ArrayList<SimpleListener>();

        protected Option(String name, String label, V defaultValue) {
            this.name = name;
            this.label = label;
            this.value = defaultValue;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public V getValue() {
            return value;
        }

        public void setValue(V newValue) {
            if (Objects.equals(newValue, value)) {
                return;
            }
            value = newValue;
            if (component != null) {
                updatingComponent = true;
                setValueOnComponent(component, newValue);
                updatingComponent = false;
            }
            for (SimpleListener listener : new ArrayList<SimpleListener>(changeListeners)) {
                listener.objectChanged();
            }
        }

        /** For components: the user changed the value. */
        void componentChanged(V newValue) {
            if (!updatingComponent) {
                setValue(newValue);
            }
        }

        public abstract V getValueFromString(String valueAsString);

        public void setValueFromString(String valueAsString) {
            setValue(getValueFromString(valueAsString));
        }

        public String getValueAsString() {
            return getValueAsString(value);
        }

        public String getValueAsString(V value) {
            return String.valueOf(value);
        }

        protected abstract void setValueOnComponent(C component, V value);

        protected abstract C createComponent();

        public C getComponent() {
            if (component == null) {
                component = createComponent();
                updatingComponent = true;
                setValueOnComponent(component, value);
                updatingComponent = false;
                component.setEnabled(enabled);
                component.setToolTipText(description);
            }
            return component;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setAdvanced(boolean advanced) {
            // this host shows advanced options with the others
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (component != null) {
                component.setEnabled(enabled);
            }
        }

        /** Enables the dependent option only while this option's value is enablingValue. */
        public void addDependent(final Option dependent, final V enablingValue) {
            dependent.setEnabled(Objects.equals(value, enablingValue));
            addChangeListener(new SimpleListener() {
                public void objectChanged() {
                    dependent.setEnabled(Objects.equals(value, enablingValue));
                }
            });
        }

        public void addChangeListener(SimpleListener listener) {
            changeListeners.add(listener);
        }

        /** @return the XML that {@link #fromXML} makes this option again from, or null for options without a value */
        Element toXML() {
            return null;
        }

        Element toXML(String type) {
            Element element = new Element("option").setAttribute("type", type).setAttribute("name", name).setAttribute("label", label);
            return element.setText(getValueAsString());
        }

        static Option fromXML(Element element) throws XMLSerializationException {
            String type = element.getAttributeValue("type");
            String name = element.getAttributeValue("name");
            String label = element.getAttributeValue("label");
            Option option;
            if (type.equals("boolean")) {
                option = new BooleanOption(name, label, false);
            } else if (type.equals("integer")) {
                option = new IntegerOption(name, label, 0, Integer.parseInt(element.getAttributeValue("min")), Integer.parseInt(element.getAttributeValue("max")));
            } else if (type.equals("double")) {
                option = new DoubleOption(name, label, 0, Double.parseDouble(element.getAttributeValue("min")), Double.parseDouble(element.getAttributeValue("max")));
            } else if (type.equals("string")) {
                option = new StringOption(name, label, "");
            } else if (type.equals("file")) {
                option = new FileSelectionOption(name, label, "");
            } else if (type.equals("editableComboBox")) {
                List<String> suggestions = new ArrayList<String>();
                for (Element suggestion : (List<Element>) element.getChildren("suggestion")) {
                    suggestions.add(suggestion.getText());
                }
                option = new EditableComboBoxOption(name, label, "", suggestions.toArray(new String[0]));
            } else if (type.equals("comboBox") || type.equals("radio")) {
                List<OptionValue> values = new ArrayList<OptionValue>();
                for (Element value : (List<Element>) element.getChildren("value")) {
                    values.add(new OptionValue(value.getAttributeValue("name"), value.getAttributeValue("label")));
                }
                option = type.equals("radio") ? new RadioOption<OptionValue>(name, label, values, values.get(0))
                        : new ComboBoxOption<OptionValue>(name, label, values, values.get(0));
            } else if (type.equals("multiple")) {
                return new MultipleOptions(name, element.getChildren("options"));
            } else {
                throw new XMLSerializationException("Unknown option type " + type);
            }
            option.setValueFromString(element.getText());
            return option;
        }
    }

    public static class BooleanOption extends Option<Boolean, JCheckBox> {
        BooleanOption(String name, String label, Boolean defaultValue) {
            super(name, label, defaultValue);
        }

        public Boolean getValueFromString(String valueAsString) {
            return Boolean.valueOf(valueAsString);
        }

        protected void setValueOnComponent(JCheckBox component, Boolean value) {
            component.setSelected(value);
        }

        protected JCheckBox createComponent() {
            final JCheckBox checkBox = new JCheckBox(getLabel());
            checkBox.addItemListener(e -> componentChanged(checkBox.isSelected()));
            return checkBox;
        }

        Element toXML() {
            return toXML("boolean");
        }
    }

    /** A number between a minimum and a maximum; values outside the range are set to its nearest end. */
    public abstract static class NumberOption<N extends Number & Comparable<N>> extends Option<N, JSpinner> {
        private final String type;
        private final N minimum;
        private final N maximum;
        private final N step;

        NumberOption(String type, String name, String label, N defaultValue, N minimum, N maximum, N step) {
            super(name, label, defaultValue);
            this.type = type;
            this.minimum = minimum;
            this.maximum = maximum;
            this.step = step;
        }

        public void setValue(N value) {
            super.setValue(value.compareTo(minimum) < 0 ? minimum : value.compareTo(maximum) > 0 ? maximum : value);
        }

        protected void setValueOnComponent(JSpinner component, N value) {
            component.setValue(value);
        }

        protected JSpinner createComponent() {
            final JSpinner spinner = new JSpinner(new SpinnerNumberModel(getValue(), minimum, maximum, step));
            spinner.addChangeListener(e -> componentChanged((N) spinner.getValue()));
            return spinner;
        }

        Element toXML() {
            return toXML(type).setAttribute("min", "" + minimum).setAttribute("max", "" + maximum);
        }
    }

    public static class IntegerOption extends NumberOption<Integer> {
        IntegerOption(String name, String label, int defaultValue, int minimum, int maximum) {
            super("integer", name, label, defaultValue, minimum, maximum, 1);
        }

        public Integer getValueFromString(String valueAsString) {
            return Integer.valueOf(valueAsString.trim());
        }
    }

    public static class DoubleOption extends NumberOption<Double> {
        DoubleOption(String name, String label, double defaultValue, double minimum, double maximum) {
            super("double", name, label, defaultValue, minimum, maximum, 0.1);
        }

        public Double getValueFromString(String valueAsString) {
            return Double.valueOf(valueAsString.trim());
        }
    }

    public static class StringOption extends Option<String, JTextField> {
        StringOption(String name, String label, String defaultValue) {
            super(name, label, defaultValue);
        }

        public String getValueFromString(String valueAsString) {
            return valueAsString;
        }

        protected void setValueOnComponent(JTextField component, String value) {
            component.setText(value);
        }

        protected JTextField createComponent() {
            final JTextField field = new JTextField(15);
            field.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    componentChanged(field.getText());
                }

                public void removeUpdate(DocumentEvent e) {
                    componentChanged(field.getText());
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
            return field;
        }

        Element toXML() {
            return toXML("string");
        }
    }

    public static class FileSelectionOption extends StringOption {
        FileSelectionOption(String name, String label, String defaultPath) {
            super(name, label, defaultPath);
        }

        /** @param selectionType a JFileChooser selection mode; in this host the path is typed in */
        public void setSelectionType(int selectionType) {
        }

        Element toXML() {
            return toXML("file");
        }
    }

    public static class EditableComboBoxOption extends Option<String, GComboBox> {
        private final String[] suggestions;

        EditableComboBoxOption(String name, String label, String defaultValue, String[] suggestions) {
            super(name, label, defaultValue);
            this.suggestions = suggestions;
        }

        public String getValueFromString(String valueAsString) {
            return valueAsString;
        }

        protected void setValueOnComponent(GComboBox component, String value) {
            component.setSelectedItem(value);
        }

        protected GComboBox createComponent() {
            final GComboBox comboBox = new GComboBox(suggestions);
            comboBox.setEditable(true);
            comboBox.addActionListener(e -> componentChanged(String.valueOf(comboBox.getSelectedItem())));
            return comboBox;
        }

        Element toXML() {
            Element element = toXML("editableComboBox");
            for (String suggestion : suggestions) {
                element.addContent(new Element("suggestion").setText(suggestion));
            }
            return element;
        }
    }

    public static class ComboBoxOption<T extends OptionValue> extends Option<T, JComponent> {
        final List<T> values;

        ComboBoxOption(String name, String label, List<T> values, T defaultValue) {
            super(name, label, defaultValue);
            this.values = values;
        }

        /** @return the value of that name; the current value if none has it */
        public T getValueFromString(String valueAsString) {
            for (T value : values) {
                if (value.getName().equals(valueAsString)) {
                    return value;
                }
            }
            return getValue();
        }

        public String getValueAsString(T value) {
            return value.getName();
        }

        protected void setValueOnComponent(JComponent component, T value) {
            ((GComboBox) component).setSelectedItem(value);
        }

        protected JComponent createComponent() {
            final GComboBox comboBox = new GComboBox(values.toArray());
            comboBox.setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
                    return super.getListCellRendererComponent(list, ((OptionValue) value).getLabel(), index, selected, focused);
                }
            });
            comboBox.addActionListener(e -> componentChanged((T) comboBox.getSelectedItem()));
            return comboBox;
        }

        Element toXML() {
            return toXML(toXML("comboBox"));
        }

        Element toXML(Element element) {
            for (T value : values) {
                element.addContent(new Element("value").setAttribute("name", value.getName()).setAttribute("label", value.getLabel()));
            }
            return element;
        }
    }

    public static class RadioOption<T extends OptionValue> extends ComboBoxOption<T> {
        private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();

        RadioOption(String name, String label, List<T> values, T defaultValue) {
            super(name, label, values, defaultValue);
        }

        protected void setValueOnComponent(JComponent component, T value) {
            buttons.get(values.indexOf(value)).setSelected(true);
        }

        protected JComponent createComponent() {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            ButtonGroup group = new ButtonGroup();
            for (final T value : values) {
                JRadioButton button = new JRadioButton(value.getLabel());
                button.addActionListener(e -> componentChanged(value));
                group.add(button);
                buttons.add(button);
                panel.add(button);
            }
            return panel;
        }

        Element toXML() {
            return toXML(toXML("radio"));
        }
    }

    private static class CustomComponentOption extends Option<Object, JComponent> {
        private final JComponent custom;

        CustomComponentOption(String name, JComponent custom) {
            super(name, "", null);
            this.custom = custom;
        }

        public Object getValueFromString(String valueAsString) {
            return null;
        }

        protected void setValueOnComponent(JComponent component, Object value) {
        }

        protected JComponent createComponent() {
            return custom;
        }
    }

    /** Any number of rows, each an Options made from the template through its XML. */
    public static class MultipleOptions extends Option<List<Options>, JPanel> {
        private final Options template;

        MultipleOptions(String name, Options template) {
            super(name, "", new ArrayList<Options>());
            this.template = template;
            getValues().add(template.copy());
        }

        MultipleOptions(String name, List<Element> rows) throws XMLSerializationException {
            super(name, "", new ArrayList<Options>());
            for (Element row : rows) {
                getValues().add(Options.fromXML(row));
            }
            this.template = getValues().get(0);
        }

        public List<Options> getValues() {
            return getValue();
        }

        /** Adds a row made from the template, and returns it. */
        public Options addValue() {
            Options row = template.copy();
            getValues().add(row);
            if (getComponent().getComponentCount() > 0) {
                getComponent().add(row.getPanel(), getComponent().getComponentCount() - 1);
                getComponent().revalidate();
            }
            return row;
        }

        public List<Options> getValueFromString(String valueAsString) {
            return getValue();
        }

        protected void setValueOnComponent(JPanel component, List<Options> value) {
        }

        protected JPanel createComponent() {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            for (Options row : getValues()) {
                panel.add(row.getPanel());
            }
            panel.add(new JButton(new AbstractAction("+") {
                public void actionPerformed(ActionEvent e) {
                    addValue();
                }
            }));
            return panel;
        }

        Element toXML() {
            Element element = new Element("option").setAttribute("type", "multiple").setAttribute("name", getName()).setAttribute("label", "");
            for (Options row : getValues()) {
                element.addContent(row.toXML());
            }
            return element;
        }
    }
}
