/*
 * Builds a tree of management meta-info elements from XML without recursion. Each open "elements"
 * list sits on an explicit stack, and the loop always reads the next "element" from the list on
 * top. An element that has its own nested list pushes that list, so it is read before the
 * element's siblings. When a list runs out of elements it is popped, and each of its entries gets
 * a parent link to the element that owns the list. Writing is not supported.
 */
package pl.privozo.dysk.api.data.common;

import java.util.ArrayList;
import java.util.LinkedList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Custom converter for the management API meta-info element lists. Nested lists are read
 * iteratively with an explicit stack instead of recursion.
 */
public class MngListConverter implements Converter<MngMetaInfElemList> {

    /**
     * Used only to read the user entries of shared elements as UserPrivilegeState or UserInfo
     * objects.
     */
    private final Serializer serializer;

    public MngListConverter(final Serializer serializer) {
        this.serializer = serializer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MngMetaInfElemList read(InputNode node) throws Exception {

        // Index 0 is the top of the stack; add(0, ...) and remove(0) give last-in, first-out
        // order.
        LinkedList<ListNode> stack = new LinkedList<>();
        ListNode root = readList(node, null);
        stack.add(0, root);

        // Example: a root list holds A, and A holds B. The first pass reads A and pushes A's list,
        // and the second reads B from it. The third finds no more elements, pops A's list and
        // links B to A. The fourth pops the root and the loop ends.
        while (!stack.isEmpty()) {
            ListNode n = stack.get(0);
            InputNode child = n.listNode.getNext("element");
            if (child != null) {
                n.elemList.getElements().add(readElem(child, stack));
            } else {
                /* new list node read completely */
                stack.remove(0);

                // Parents are linked here because setChildElementList ran while the child list was
                // still empty. Root entries have no owner and keep a null parent.
                if (n.owner != null) {
                    for (MngMetaInfElem e : n.owner.getChildElementList().getElements()) {
                        e.setParentElement(n.owner);
                    }
                }
            }
        }

        return root.elemList;
    }

    @Override
    public void write(OutputNode node, MngMetaInfElemList value) {
        throw new UnsupportedOperationException("Serialization not supported yet.");
    }

    private ListNode readList(InputNode node, MngMetaInfElem owner) throws Exception {

        MngMetaInfElemList ret = new MngMetaInfElemList();
        // Reading fails when size or totalCount is absent, while a missing count leaves the list's
        // count at 0.
        ret.setSize(Long.parseLong(node.getAttribute("size").getValue()));
        final InputNode countAttribute = node.getAttribute("count");
        if (countAttribute != null) {
            ret.setCount(Integer.parseInt(countAttribute.getValue()));
        }
        ret.setTotalCount(Integer.parseInt(node.getAttribute("totalCount").getValue()));
        return new ListNode(ret, owner, node);
    }

    @SuppressWarnings("unchecked")
    private MngMetaInfElem readElem(InputNode node, LinkedList<ListNode> stack) throws Exception {

        // Each XML attribute becomes a String property under its own name, so the MngMetaInfElem
        // property constants double as attribute names.
        MngMetaInfElem elem = new MngMetaInfElem();

        for (final String name : node.getAttributes()) {
            elem.setProperty(name, node.getAttribute(name).getValue());
        }

        InputNode owner = node.getNext("owner");
        if (owner != null) {
            elem.setProperty("owner", owner.getAttribute("name").getValue());
        }

        InputNode privilegedUsers = node.getNext("users");
        if (privilegedUsers != null) {
            final String direction = elem.getStringProperty(MngMetaInfElem.PROPERTY_SHARE_DIRECTION);
            ArrayList<Object> users = new ArrayList<>();
            // Outgoing shares list their users as UserPrivilegeState; the other direction lists
            // them as UserInfo.
            final Class<?> c = direction.equals(MngMetaInfElem.SHARE_DIRECTION_OUT) ?
                    UserPrivilegeState.class : UserInfo.class;
            InputNode n;
            while ((n = privilegedUsers.getNext("user")) != null) {
                Object o = serializer.read(c, n);
                users.add(o);
            }
            elem.setProperty("users", users);
        }

        InputNode child = node.getNext("elements");
        if (child != null) {
            // Pushing the child list makes the main loop read the nested elements next, before
            // this element's siblings.
            ListNode n = readList(child, elem);
            stack.add(0, n);
            elem.setChildElementList(n.elemList);
        }

        return elem;
    }

    private static class ListNode {

        MngMetaInfElemList elemList;
        MngMetaInfElem owner;
        InputNode listNode;

        public ListNode(MngMetaInfElemList list, MngMetaInfElem owner, InputNode listNode) {
            this.elemList = list;
            this.owner = owner;
            this.listNode = listNode;
        }

    }
}
