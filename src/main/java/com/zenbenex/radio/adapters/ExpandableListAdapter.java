/*
 * Turns a flat, ordered list of children into groups for an ExpandableListView. append asks the
 * subclass to wrap each child and name its group. A new group is opened only when it differs from
 * the last one, so grouping follows runs of consecutive children. groups and childs are parallel
 * lists: entry i of childs holds the children of group i. Ids are positions, so they are not
 * stable across changes.
 */
package com.zenbenex.radio.adapters;

import android.support.annotation.NonNull;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableListAdapter<G, C> extends BaseExpandableListAdapter {

    public List<Group<G>> groups = new ArrayList<>();
    /**
     * Must stay the same length as groups; append and clear change both together.
     */
    public List<List<GroupedChild<G, C>>> childs = new ArrayList<>();

    public ExpandableListAdapter() {
        super();
    }

    /**
     * Example: children whose groups are A, A, B, A give groups [A, B, A] and childs [[1, 2], [3],
     * [4]], since only the last group is compared. One notifyDataSetChanged follows the whole
     * batch.
     */
    public void append(List<C> channels) {
        for (int i = 0; i < channels.size(); i++) {
            C channelData = channels.get(i);
            GroupedChild<G, C> groupedChild = createGroupedChild(channelData);
            if (isEnabled(groupedChild)) {
                Group<G> group = groupedChild.getGroup();
                if (group != null) {
                    if (isNewGroup(group)) {
                        groups.add(group);
                        childs.add(new ArrayList<GroupedChild<G, C>>());
                        // Called after both lists have grown, with the index of the new group.
                        onAddGroup(groups.size() - 1);
                    }
                }

                // A child with no group joins the current group; before any group it is skipped.
                if (childs.size() > 0) {
                    childs.get(childs.size() - 1).add(groupedChild);
                }
            }
        }
        notifyDataSetChanged();
    }

    protected abstract void onAddGroup(int position);

    protected abstract GroupedChild<G, C> createGroupedChild(C childData);

    /**
     * Always true, so no child is filtered out here.
     */
    private boolean isEnabled(GroupedChild<G, C> groupChild) {
        return true;
    }

    public void clear() {
        groups.clear();
        childs.clear();
    }

    /**
     * Only the last group is checked, using Group.equals on its data.
     */
    private boolean isNewGroup(Group<G> group) {
        int groupsCount = groups.size();
        if (groupsCount == 0) {
            return true;
        }
        return !groups.get(groupsCount - 1).equals(group);
    }

    public Group<G> getGroupItpem(int groupAt) {
        return groups.get(groupAt);
    }

    public GroupedChild<G, C> getGroupedChild(int groupAt, int childAt) {
        return childs.get(groupAt).get(childAt);
    }

    @Override
    public G getGroup(int groupAt) {
        return groups.get(groupAt).getGroupData();
    }

    @Override
    public C getChild(int groupAt, int childAt) {
        return childs.get(groupAt).get(childAt).getChildData();
    }

    @Override
    public long getGroupId(int groupAt) {
        return groupAt;
    }

    /**
     * Adds up all children of earlier groups to give a flat index: with child counts [2, 1, 1],
     * child 0 of group 2 gets id 3.
     */
    @Override
    public long getChildId(int groupAt, int childAt) {
        int position = 0;
        for (int i=0; i<groupAt; i++) {
            int childrenCount = getChildrenCount(i);
            position += childrenCount;
        }
        position += childAt;
        return position;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupAt) {
        return childs.get(groupAt).size();
    }

    /**
     * Sums children only; group headers are not counted.
     */
    public int getTotalItemCount() {
        int totalChildrenCount = 0;
        int groupCount = getGroupCount();
        for (int i=0; i<groupCount; i++) {
            int childrenCount = getChildrenCount(i);
            totalChildrenCount += childrenCount;
        }
        return totalChildrenCount;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public static class Group<G> {

        private final G groupData;

        public Group(@NonNull G groupData) {
            this.groupData = groupData;
        }

        public G getGroupData() {
            return groupData;
        }

        /**
         * Two groups match when their data are equal. A group whose data is null never matches,
         * and a non-Group falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Group) {
                Object groupData =((Group) obj).getGroupData();
                if (groupData != null) {
                    return this.groupData.equals(groupData);
                } else {
                    return false;
                }
            } else {
                return super.equals(obj);
            }
        }
    }

    public static abstract class GroupedChild<G, C> {
        private final C childData;

        public GroupedChild(@NonNull C childData) {
            this.childData = childData;
        }

        /**
         * Computes the group anew on every call by passing the stored child to the subclass's
         * getGroup(C).
         */
        public Group<G> getGroup() {
            return getGroup(childData);
        }

        public C getChildData() {
            return childData;
        }

        public abstract Group<G> getGroup(C childData);
    }


}
