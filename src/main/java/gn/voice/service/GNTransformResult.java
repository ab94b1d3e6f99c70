/*
 * Holds one element of a parsed XML reply as a tree node: a name, a text, and a child map keyed by
 * element name whose values list the same-named children in the order they were added. The node
 * class is itself a HashMap, but addTagContent only ever fills the entries of the separate
 * instance kept in nodeContent, which serves as the child map. Lookups walk a path of element
 * names down from this node and collect the non-empty texts found under the last name. The typed
 * getters return the first such text, or null when there is none.
 */
package gn.voice.service;

import gn.voice.pub.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GNTransformResult extends HashMap<String, List<GNTransformResult>> {
	
	private static final String TAG = "TransformResult";
	
	private String nodeName;
	private String nodeText;
	
	/**
	 * Created on the first addTagContent call, so it stays null for leaf and attribute nodes;
	 * every lookup treats null as having no children.
	 */
	private GNTransformResult nodeContent;
	
	public String getNodeName() {
		return nodeName;
	}
	
	protected void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public String getNodeText() {
		return nodeText;
	}
	
	protected void setNodeText(String nodeText) {
		this.nodeText = nodeText;
	}
	
	public GNTransformResult getNodeContent() {
		return nodeContent;
	}
	
	/**
	 * Returns the live list held in the child map, so changes to it alter the tree; null for a
	 * null or empty name, for a node without children, or for a name that has no child.
	 */
	public List<GNTransformResult> getChildNodes(String name) {
		if (null == name || name.equals("") || nodeContent == null) {
			return null;
		} else {
			return nodeContent.get(name);
		}
	}
	
	/**
	 * Files the given node under its own name, so adding two children named "item" yields one list
	 * of size two in the order added; the name is read now, so it must be set before this call for
	 * the node to be found later.
	 */
	protected void addTagContent(GNTransformResult nodeContent) {
		
		if (this.nodeContent == null) {
			this.nodeContent = new GNTransformResult();
		}
		
		this.nodeContent.put(nodeContent.nodeName, nodeContent);
	}
	
	/** Appends the node to the list stored under the key, creating the list if needed. */
	private void put(String key, GNTransformResult value) {
		if (containsKey(key)) {
			List<GNTransformResult> nodeList = get(key);
			nodeList.add(value);
		} else {
			List<GNTransformResult> nodeList = new ArrayList<GNTransformResult>();
			nodeList.add(value);
			// Passing a List resolves to HashMap.put rather than this private overload, so this
			// line stores the new list instead of recursing.
			put(key, nodeList);
		}
	}
	
	/**
	 * Returns null when this node has no child of that name, but a possibly empty list when such
	 * children exist and all their texts are null or empty, so callers check for both.
	 */
	private List<String> getDataNodeText(String nodeName) {
		
		List<String> nodeText = null;
		
		List<GNTransformResult> nodeList = null;
		
		if (nodeContent == null) {
			Log.e(TAG + "------------" + "There is no child " + nodeName + " in " + this.nodeName);
		} else {
			nodeList = nodeContent.get(nodeName);
		}
		
		if (null == nodeList || nodeList.size() == 0) {
			nodeText = null;
		} else {
			nodeText = new ArrayList<String>();
			for (GNTransformResult node : nodeList) {
				Log.d(TAG + "------------" + "nodeName = " + node.nodeName + ", nodeText = " + node.nodeText);
				if (null != node.nodeText && !node.nodeText.equals("")) {
					nodeText.add(node.nodeText);
				}
			}
		}
		
		return nodeText;
	}
	
	/** Walks the node path recursively and collects the texts of the last node name. */
	private List<String> lookForNode(String[] names, int index) {
		List<String> nodeText = new ArrayList<String>();
		List<GNTransformResult> nodeList = null;
		
		// A one-name path reads that name among this node's own children: for {"status"} the list
		// holds only this node, and since index 0 is at least length minus 2 (here -1), the loop
		// calls getDataNodeText("status") on it.
		if (names.length == 1) {
			nodeList = new ArrayList<GNTransformResult>();
			nodeList.add(this);
		} else if (nodeContent != null) {
			// The path must hold at least one name; if a level is missing here the list stays null
			// and the method returns null rather than an empty list.
			nodeList = nodeContent.get(names[index]);
		}
		
		if (null == nodeList || nodeList.size() == 0) {
			nodeText = null;
		} else {
			for (GNTransformResult node : nodeList) {
				// Worked path {"result", "action", "operation"}: at index 0 the result children
				// are found and, since 0 is below 1, each recurses with index 1; there the action
				// children are found and, since 1 reaches length minus 2, their operation children
				// supply the texts.
				if (index >= (names.length - 2)) {
					List<String> tmpResult = node.getDataNodeText(names[names.length - 1]);
					if (null == tmpResult || tmpResult.size() == 0) {
						
						Log.e(TAG + "------------" + "The data node " + names[names.length - 1] + " is empty!");
					} else {
						nodeText.addAll(tmpResult);
					}
					
					
				} else {
					List<String> tmpResult = node.lookForNode(names, index + 1);
					if (null == tmpResult || tmpResult.size() == 0) {
						Log.e(TAG + "------------" + "The data in node " + names[index + 1] + " is empty!");
					} else {
						nodeText.addAll(tmpResult);
					}
				}
			}
		}
		
		return nodeText;
	}
	
	/** status **/
	public String getStatus() {
		
		// Reads a direct child of this node, which for the root built by GNTransformResultBuilder
		// means a child of the document element.
		List<String> tmpList = getDataNodeText(KEY_STATUS);
		
		if (null == tmpList || tmpList.size() == 0) {
			return null;
		} else {
			// When several same-named children carry text, only the first in insertion order is
			// returned.
			return tmpList.get(0);
		}
	}
	/** nlp_version **/
	public String getNlpVersion() {
		
		List<String> tmpList = getDataNodeText(KEY_NLP_VERSION);
		if (null == tmpList || tmpList.size() == 0) {
			return null;
		} else {
			return tmpList.get(0);
		}
		
	}
	/** desc **/
	public String getDesc() {
		
		List<String> tmpList = getDataNodeText(KEY_DESC);
		if (null == tmpList || tmpList.size() == 0) {
			return null;
		} else {
			return tmpList.get(0);
		}
	}
	/** rawtext **/
	public String getRawText() {
		
		List<String> tmpList = getDataNodeText(KEY_RAW_TEXT);
		if (null == tmpList || tmpList.size() == 0) {
			return null;
		} else {
			return tmpList.get(0);
		}
	}
	
	/** result/focus **/
	public String getResultFocus() {
		
		List<String> tmpList = lookForNode(KEY_RESULT_FOCUS, 0);
		if (null == tmpList || tmpList.size() == 0) {
			return null;
		} else {
			return tmpList.get(0);
		}
	}
	
	/** result/action/operation **/
	public String getResultActionOperation() {
		
		List<String> tmpList = lookForNode(KEY_RESULT_ACTION_OPERATION, 0);
		if (null == tmpList || tmpList.size() == 0) {
			return null;
		} else {
			return tmpList.get(0);
		}
	}
	
	/** result/**/
	public String[] getData(String... key) {
		
		// The key is a full path from this node, such as {"result", "object", "name"}; texts from
		// every matching branch are gathered in child order, or null is returned when none exist.
		List<String> tmpResult = lookForNode(key, 0);
		
		if (null == tmpResult || tmpResult.size() == 0) {
			return null;
		} else {
			return tmpResult.toArray(new String[tmpResult.size()]);
		}
	}
	
	/** result/action/**/
	public String[] getResultActionData(String... userKey) {
		
		// The fixed prefix is copied ahead of the caller's names, so userKey {"name"} becomes
		// {"result", "action", "name"}; an empty userKey reads the action children of result
		// themselves.
		String[] key = new String[KEY_RESULT_ACTION.length + userKey.length];
		System.arraycopy(KEY_RESULT_ACTION, 0, key, 0, KEY_RESULT_ACTION.length);
		System.arraycopy(userKey, 0, key, KEY_RESULT_ACTION.length, userKey.length);
		
		List<String> tmpResult = lookForNode(key, 0);
		
		if (null == tmpResult || tmpResult.size() == 0) {
			return null;
		} else {
			return tmpResult.toArray(new String[tmpResult.size()]);
		}
	}
	
	/** result/object/**/
	public String[] getResultObjectData(String... userKey) {
		
		String[] key = new String[KEY_RESULT_OBJECT.length + userKey.length];
		System.arraycopy(KEY_RESULT_OBJECT, 0, key, 0, KEY_RESULT_OBJECT.length);
		// Same prefixing as getResultActionData, with {"result", "object"} ahead of the caller's
		// names.
		System.arraycopy(userKey, 0, key, KEY_RESULT_OBJECT.length, userKey.length);
		
		List<String> tmpResult = lookForNode(key, 0);
		
		if (null == tmpResult || tmpResult.size() == 0) {
			return null;
		} else {
			return tmpResult.toArray(new String[tmpResult.size()]);
		}
	}
	
	private static final String KEY_STATUS = "status";
	private static final String KEY_NLP_VERSION = "nlp_version";
	private static final String KEY_DESC = "desc";
	private static final String KEY_RAW_TEXT = "rawtext";
	
	/**
	 * Paths from the root: lookForNode takes all names but the last as the route and returns the
	 * texts of the last one.
	 */
	private static final String[] KEY_RESULT_FOCUS = {"result", "focus"};
	private static final String[] KEY_RESULT_ACTION_OPERATION = {"result", "action", "operation"};
	
	private static final String[] KEY_RESULT_ACTION = {"result", "action"};
	private static final String[] KEY_RESULT_OBJECT = {"result", "object"};
	
}
