/*
 * Runs a grid search from a start point toward the center of a target box, spread over repeated
 * step() calls. start() puts the start node in the open list and arms the search. Each step() then
 * takes the open node with the lowest fCost and checks whether its node-sized rectangle overlaps
 * the target box; if not, it adds neighbors stepSize units away through expandNeighbor and moves
 * the node to the closed list. Door boxes mark where nodes may stand and obstacle boxes block
 * them. The listener receives a start-first list of {x, y} points.
 */
package app.ui;

import net.PathListener;
import java.lang.reflect.Array;
import app.core.IntArrays;
import app.core.Log;

public class PathFinder {
    /**
     * Target box as {x, y, w, h}, also passed to expandNeighbor as bounds; any node whose
     * rectangle touches it counts as arrived.
     */
    int[] collisionBox;
    /**
     * Node footprint {w, h}; node rectangles are centered on the tile point using integer halves.
     */
    public int[] nodeSize;
    public boolean finished;
    public PathNode startNode;
    public PathNode endNode;
    private PathListener listener;
    /**
     * Flattened {x, y, w, h} groups; a neighbor outside the target box is accepted only if its
     * center point lies inside one of these.
     */
    int[] doorBoxes;
    /**
     * Start-first {x, y} points; stays null until a full or partial route is built.
     */
    public int[][] pathResult;
    /**
     * Flattened {x, y, w, h} groups; a neighbor rectangle touching any of them is put in the
     * closed list.
     */
    int[] obstacleBoxes;
    PathNode currentNode = null;
    PathNode lastNode = null;
    /**
     * searching and found together decide the outcome: false and true after arrival, both false
     * after giving up.
     */
    boolean searching = true;
    /**
     * Holds the center of the target box, not the start point; start() copies it into endNode.
     */
    int startX = 0;
    int startY = 0;
    int steps = 0;
    boolean found = false;
    boolean diagonal = false;
    /**
     * Upper bound on loop passes inside one step() call, so a search of many nodes spreads over
     * many calls.
     */
    private short maxIterations = 10;
    /**
     * Limit on steps counted across all step() calls of one search; once steps exceeds it the
     * search gives up.
     */
    private int maxSteps = 0;
    private long expandTimeMs = 0;
    private long pruneTimeMs = 0;
    boolean running = false;
    public PathNode[] openNodes = null;
    public PathNode[] closedNodes = null;
    /**
     * Grid spacing between a node and each neighbor it expands, in the same units as the boxes.
     */
    private int stepSize = 16;

    /**
     * Treats null as an empty list and returns a new array one longer, so each append copies the
     * whole list.
     */
    private PathNode[] appendNode(PathNode[] nodes, PathNode node) {
        if (nodes == null) {
            return new PathNode[]{node};
        }
        PathNode[] grown = new PathNode[nodes.length + 1];
        System.arraycopy(nodes, 0, grown, 0, nodes.length);
        grown[nodes.length] = node;
        return grown;
    }

    /**
     * Both arrays are read as groups of four {x, y, w, h}; the loop bounds skip a trailing group
     * of fewer than four values. Returns on the first pair that overlaps, and false if either
     * array is null.
     */
    private static boolean anyOverlap(float[] rects, int[] boxes) {
        boolean hit = false;
        if (rects == null || boxes == null) {
            return false;
        }
        int i = 0;
        while (i < rects.length - 3) {
            int j = 0;
            while (j < boxes.length - 3 && !(hit = IntArrays.rectsOverlapF(rects[i], rects[i + 1], rects[i + 2], rects[i + 3], boxes[j], boxes[j + 1], boxes[j + 2], boxes[j + 3]))) {
                j += 4;
            }
            if (hit) {
                return true;
            }
            i += 4;
        }
        return hit;
    }

    /**
     * Tests a single point as a zero-sized rectangle; with null boxes the result is false.
     */
    private static boolean overlapsAny(float x, float y, int[] boxes) {
        return anyOverlap(new float[]{x, y, 0.0f, 0.0f}, boxes);
    }

    /**
     * Does nothing unless start() armed the search. Each pass of the loop handles one of three
     * cases: expand the cheapest open node, retry the diagonals around the last expanded node once
     * the open list is empty, or give up.
     */
    public void step() {
        if (this.running) {
            int i = 0;
            do {
                this.steps++;
                // Null means the open list is empty, or every entry has fCost equal to
                // Integer.MAX_VALUE.
                this.currentNode = bestOpenNode();
                if (this.currentNode != null) {
                    this.lastNode = this.currentNode;
                    int[] box = this.collisionBox;
                    float boxX = box[0];
                    float boxY = box[1];
                    float boxW = box[2];
                    float boxH = box[3];
                    PathNode node = this.currentNode;
                    int nodeX = node.tileX;
                    int[] size = this.nodeSize;
                    // Rectangle centered on the node; for example, tile (100, 50) with size {16,
                    // 16} gives left 92 and top 42.
                    float nodeLeft = nodeX - (size[0] / 2);
                    int nodeY = node.tileY;
                    if (IntArrays.rectsOverlapF(boxX, boxY, boxW, boxH, nodeLeft, nodeY - (size[1] / 2), size[0], size[1])) {
                        // Target reached: collect the parent chain and store it start-first
                        PathNode[] route = appendNode(null, this.endNode);
                        while (this.currentNode.parent != null) {
                            route = appendNode(route, this.currentNode);
                            this.currentNode = this.currentNode.parent;
                        }
                        // The route is end node first and stops before the parentless start node.
                        // Reading it backwards gives the first step away from the start, then on
                        // to the current node and the target center.
                        this.pathResult = (int[][]) Array.newInstance((Class<?>) Integer.TYPE, route.length, 2);
                        for (int j = 0; j < route.length; j++) {
                            int[] point = this.pathResult[j];
                            point[0] = route[(route.length - j) - 1].tileX;
                            point[1] = route[(route.length - j) - 1].tileY;
                        }
                        this.searching = false;
                        this.found = true;
                        this.finished = true;
                        this.running = false;
                        this.listener.setPath(true, this.pathResult);
                        return;
                    }
                    // Only the time spent expanding and pruning is measured, in expandTimeMs and
                    // pruneTimeMs; neither affects the search.
                    long expandStart = System.currentTimeMillis();
                    PathNode up = this.currentNode;
                    expandNeighbor(up, up.tileX, this.currentNode.tileY - this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    PathNode down = this.currentNode;
                    expandNeighbor(down, down.tileX, this.currentNode.tileY + this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    PathNode left = this.currentNode;
                    expandNeighbor(left, left.tileX - this.stepSize, this.currentNode.tileY, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    PathNode right = this.currentNode;
                    expandNeighbor(right, right.tileX + this.stepSize, this.currentNode.tileY, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    if (this.diagonal) {
                        PathNode upLeft = this.currentNode;
                        expandNeighbor(upLeft, upLeft.tileX - this.stepSize, this.currentNode.tileY - this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                        PathNode upRight = this.currentNode;
                        expandNeighbor(upRight, upRight.tileX + this.stepSize, this.currentNode.tileY - this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                        PathNode downLeft = this.currentNode;
                        expandNeighbor(downLeft, downLeft.tileX - this.stepSize, this.currentNode.tileY + this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                        PathNode downRight = this.currentNode;
                        expandNeighbor(downRight, downRight.tileX + this.stepSize, this.currentNode.tileY + this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    }
                    long expandEnd = System.currentTimeMillis();
                    // The node is closed only after its neighbors are added, and each neighbor
                    // checks the closed list. The current node is therefore still open while they
                    // are checked, and expandNeighbor skips its own tile through the open list.
                    this.closedNodes = appendNode(this.closedNodes, this.currentNode);
                    // Removal matches on tile coordinates, and a one-element list becomes null,
                    // which bestOpenNode reads as empty.
                    this.openNodes = removeNode(this.openNodes, this.currentNode);
                    long pruneEnd = System.currentTimeMillis();
                    this.expandTimeMs += expandEnd - expandStart;
                    this.pruneTimeMs += pruneEnd - expandEnd;
                } else if (this.lastNode != null) {
                    // No open node left: try the diagonals around the last visited node
                    PathNode lastUpLeft = this.lastNode;
                    // These diagonals are tried even when diagonal is false; lastNode is then
                    // cleared so the next empty pass ends in the failure branch.
                    expandNeighbor(lastUpLeft, lastUpLeft.tileX - this.stepSize, this.lastNode.tileY - this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    PathNode lastUpRight = this.lastNode;
                    expandNeighbor(lastUpRight, lastUpRight.tileX + this.stepSize, this.lastNode.tileY - this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    PathNode lastDownLeft = this.lastNode;
                    expandNeighbor(lastDownLeft, lastDownLeft.tileX - this.stepSize, this.lastNode.tileY + this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    PathNode lastDownRight = this.lastNode;
                    expandNeighbor(lastDownRight, lastDownRight.tileX + this.stepSize, this.lastNode.tileY + this.stepSize, this.nodeSize, this.obstacleBoxes, this.doorBoxes, this.collisionBox);
                    this.lastNode = null;
                } else {
                    // Reached only when the open list is empty and the diagonal retry has already
                    // been used.
                    Log.debugLog("路径搜索:无法到达 无可用节点");
                    this.searching = false;
                    this.found = false;
                    this.finished = false;
                }
                // Checked on every pass, so the limit also ends a search that is still making
                // progress.
                if (this.steps > this.maxSteps) {
                    this.searching = false;
                    this.found = false;
                    this.finished = false;
                    Log.debugLog("路径搜索:无法到达 步数: " + this.steps);
                }
                // Failure is reported only while GameSave.currentMode is 1 or 2; otherwise the
                // loop carries on with searching false.
                if (!this.searching && !this.found && (GameSave.currentMode == 2 || GameSave.currentMode == 1)) {
                    // With nothing visited to fall back on, the listener gets false and pathResult
                    // as it is, null after reset().
                    if (this.currentNode == null && this.lastNode == null) {
                        this.running = false;
                        this.listener.setPath(false, this.pathResult);
                        return;
                    }
                    // Target unreachable: report the partial path to the closest node
                    PathNode[] route = null;
                    // The guard above ensures at least one of the two nodes is non-null here.
                    PathNode tail = this.currentNode != null ? this.currentNode : this.lastNode != null ? this.lastNode : null;
                    while (tail.parent != null) {
                        route = appendNode(route, tail);
                        tail = tail.parent;
                    }
                    // If the tail is the start node itself, route stays null and pathResult is
                    // left unchanged, yet true is still reported.
                    if (route != null) {
                        this.pathResult = (int[][]) Array.newInstance((Class<?>) Integer.TYPE, route.length, 2);
                        for (int j = 0; j < route.length; j++) {
                            int[] point = this.pathResult[j];
                            point[0] = route[(route.length - j) - 1].tileX;
                            point[1] = route[(route.length - j) - 1].tileY;
                        }
                    }
                    this.running = false;
                    this.listener.setPath(true, this.pathResult);
                    return;
                }
                i++;
            } while (i < this.maxIterations);
        }
    }

    /**
     * Finds the first entry with the same tile coordinates and not by identity. It shifts the
     * later entries left inside the passed array, then returns a copy one shorter. It returns the
     * same array if there is no match, and null for a single-element list whether or not it
     * matches.
     */
    private PathNode[] removeNode(PathNode[] nodes, PathNode node) {
        if (nodes == null) {
            return null;
        }
        if (nodes.length == 1) {
            return null;
        }
        int index = -1;
        short s = 0;
        while (true) {
            if (s >= nodes.length) {
                break;
            }
            if (nodes[s].tileX == node.tileX && nodes[s].tileY == node.tileY) {
                index = s;
                break;
            }
            s = (short) (s + 1);
        }
        if (index < 0) {
            return nodes;
        }
        int j = index;
        while (j < nodes.length - 1) {
            nodes[j] = nodes[j + 1];
            j++;
        }
        PathNode[] shrunk = new PathNode[nodes.length - 1];
        System.arraycopy(nodes, 0, shrunk, 0, nodes.length - 1);
        return shrunk;
    }

    /**
     * Linear scan with a strict comparison, so the earliest of several equal-cost nodes wins.
     */
    private PathNode bestOpenNode() {
        PathNode best = null;
        int bestCost = Integer.MAX_VALUE;
        for (int i = 0; this.openNodes != null && i < this.openNodes.length; i++) {
            if (this.openNodes[i].fCost < bestCost) {
                best = this.openNodes[i];
                bestCost = best.fCost;
            }
        }
        return best;
    }

    /**
     * A tile already in either list is ignored, so each grid point is created at most once per
     * search. A neighbor touching bounds is always opened. Any other neighbor is opened only if
     * its center is inside a door box and its rectangle misses every obstacle; otherwise it is
     * closed so it is not tried again.
     */
    private void expandNeighbor(PathNode parent, int x, int y, int[] size, int[] obstacles, int[] doors, int[] bounds) {
        PathNode[] target;
        int i = 0;
        while (true) {
            if (this.openNodes != null && i < this.openNodes.length) {
                if (this.openNodes[i].tileX == x && this.openNodes[i].tileY == y) {
                    return;
                } else {
                    i++;
                }
            } else {
                int j = 0;
                while (this.closedNodes != null && j < this.closedNodes.length) {
                    if (this.closedNodes[j].tileX == x && this.closedNodes[j].tileY == y) {
                        return;
                    } else {
                        j++;
                    }
                }
                PathNode neighbor = new PathNode(x, y);
                // Links the neighbor to its parent and gives it the end tile; bestOpenNode later
                // ranks nodes by the fCost this sets.
                neighbor.update(parent, this.endNode.tileX, this.endNode.tileY);
                if (IntArrays.rectsOverlapF(x - (size[0] / 2), y - (size[1] / 2), size[0], size[1], bounds[0], bounds[1], bounds[2], bounds[3])) {
                    target = this.openNodes;
                } else {
                    // With null doorBoxes, overlapsAny is false, so every neighbor outside the
                    // target box is closed.
                    if (!overlapsAny(x, y, doors) || anyOverlap(new float[]{x - (size[0] / 2), y - (size[1] / 2), size[0], size[1]}, obstacles)) {
                        this.closedNodes = appendNode(this.closedNodes, neighbor);
                        return;
                    }
                    target = this.openNodes;
                }
                this.openNodes = appendNode(target, neighbor);
                return;
            }
        }
    }

    /**
     * Leaves steps, searching, found, currentNode and lastNode alone; start() sets those itself
     * after the early-return checks.
     */
    private void reset() {
        this.openNodes = null;
        this.closedNodes = null;
        this.finished = false;
        this.running = false;
        this.pathResult = null;
    }

    /**
     * Must be called before step(). An early return leaves running false, so later step() calls do
     * nothing and the listener is never called.
     */
    public void start(float fromX, float fromY, int[] targetBox, int[] nodeSize, int[] obstacleBoxes, int[] doorBoxes, boolean diagonal, int maxSteps, PathListener pathListener) {
        reset();
        this.listener = pathListener;
        this.maxSteps = maxSteps;
        this.nodeSize = nodeSize;
        // Goal is the integer center of targetBox; for example, {100, 200, 30, 20} gives (115,
        // 210).
        this.startX = targetBox[0] + (targetBox[2] / 2);
        this.startY = targetBox[1] + (targetBox[3] / 2);
        this.obstacleBoxes = obstacleBoxes;
        this.doorBoxes = doorBoxes;
        this.diagonal = diagonal;
        this.collisionBox = targetBox;
        this.steps = 0;
        if (nodeSize == null) {
            Log.debugLog("路径搜索:检测碰撞框为空，无法寻路！");
            return;
        }
        // Compares the float start with the integer center, so a start such as 115.5 does not
        // count as equal.
        if (fromX == this.startX && fromY == this.startY) {
            Log.debugLog("路径搜索:起点与终点相同，不需要寻路");
            return;
        }
        this.expandTimeMs = 0L;
        this.pruneTimeMs = 0L;
        // Start coordinates are truncated to int, so each later neighbor lies on a grid offset
        // from that truncated point.
        this.startNode = new PathNode((int) fromX, (int) fromY);
        this.endNode = new PathNode(this.startX, this.startY);
        this.startNode.update(null, this.startX, this.startY);
        this.openNodes = appendNode(null, this.startNode);
        this.running = true;
        this.searching = true;
        this.found = false;
        this.lastNode = null;
        this.currentNode = null;
    }
}
