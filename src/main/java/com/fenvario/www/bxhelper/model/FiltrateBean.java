/*
 * One filter group: a type name plus child options. Each child's mutable selected flag is the only
 * selection state, and FlowPopListViewAdapter reads and toggles it in place.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

public class FiltrateBean {
    private String typeName;
    private List<Children> children;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<Children> getChildren() {
        return children;
    }

    public void setChildren(List<Children> children) {
        this.children = children;
    }

    public static class Children {
        private String value;
        /**
         * Defaults to false, so a newly built group starts with nothing selected.
         */
        private boolean selected;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
