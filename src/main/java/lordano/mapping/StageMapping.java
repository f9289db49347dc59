package lordano.mapping;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.io.StageAdapterFactory;
import lordano.io.StageAdapterIF;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

/**
 * Serpentine mapping of grid points to stage counts, plus the stage settings used to move between
 * them. Every point table and setting is fixed when the object is built.
 */
final class StageMapping {

    /**
     * Logs under the MappingController category name, not under this class's own name.
     */
    private static final Category log = Category.getInstance("lordano.mapping.MappingController");

    /**
     * Stage offsets read from the stage properties.
     * double xOffset in mm
     * double yOffset in mm
     */
    double xOffset, yOffset;
    private int moveDelay, originX, originY, useType, restingPosition;
    private int[] xCounts;
    private int[] yCounts;
    private StageAdapterIF stageAdapter;

    /**
     * no-arg constructor
     */
    StageMapping() {
        initGrid();
    }

    /**
     * Checks if a point number is valid for the current grid mapping
     *
     * @param iPoint point number
     * @return true - for real point
     */
    public static boolean isValidPoint(int iPoint) {
        // Only the upper bound is checked, so a negative point number passes here and then fails
        // on array access in getCounts.
        return iPoint < MappingConditionsCntl.getInstance().getNumPoints();
    }

    /**
     * Initializes mapping grid using MappingConditionsCntl.
     */
    private void initGrid() {
        int numPoints = MappingConditionsCntl.getInstance().getNumPoints();
        int columns = MappingConditionsCntl.getInstance().getColumns();
        int rows = MappingConditionsCntl.getInstance().getRows();
        int stepX = MappingConditionsCntl.getInstance().getStepX();
        int stepY = MappingConditionsCntl.getInstance().getStepY();
        originX = MappingConditionsCntl.getInstance().getOriginX();
        originY = MappingConditionsCntl.getInstance().getOriginY();

        // Arrays are sized by numPoints, not rows*columns. If rows*columns is larger, the loop
        // below throws ArrayIndexOutOfBoundsException; if smaller, the trailing entries stay 0.
        xCounts = new int[numPoints];
        yCounts = new int[numPoints];
        int iCount = 0; //points counter
        int x = originX;
        int y = originY;

        // rows are walked in a serpentine order: even rows left to right, odd rows right to left
        for (int i = 0; i < rows; i++) {
            // y advances one stepY per row after the first, so row i sits at originY + i*stepY.
            if (i != 0) y += stepY;
            if (UtilsLeo.even(i)) {
                for (int j = 0; j < columns; j++) {
                    yCounts[iCount] = y;
                    // The first point of each row keeps the x where the previous row ended, so the
                    // stage only steps in y between rows.
                    if (j == 0) {
                        xCounts[iCount] = x;
                    } else {
                        x += stepX;
                        xCounts[iCount] = x;
                    }
                    iCount++;
                }
            } else {
                // Odd rows run back toward originX. With columns=3 and stepX=10 from originX=0, x
                // goes 0,10,20 on row 0, then 20,10,0 on row 1.
                for (int j = columns; j > 0; j--) {
                    yCounts[iCount] = y;
                    if (j == columns) {
                        xCounts[iCount] = x;
                    } else {
                        x -= stepX;
                        xCounts[iCount] = x;
                    }
                    iCount++;
                }
            }
        }

        Element stageElement = MappingConditionsCntl.getInstance().getStageProperties();
        // Every stage setting is parsed as a double. delay, use_type and resting_position are then
        // truncated to int, so "2.7" gives 2.
        moveDelay = (int) UtilsLeo.stringToDouble(stageElement.getChildTextTrim("delay"));
        xOffset = UtilsLeo.stringToDouble(stageElement.getChildTextTrim("X_offset"));
        yOffset = UtilsLeo.stringToDouble(stageElement.getChildTextTrim("Y_offset"));
        useType = (int) UtilsLeo.stringToDouble(stageElement.getChildTextTrim("use_type"));
        restingPosition = (int) UtilsLeo.stringToDouble(stageElement.getChildTextTrim("resting_position"));
    }

    /**
     * get the counts of a point in the grid mapping
     *
     * @param iPoint int point number
     * @return int[] x and y counts
     */
    public final int[] getCounts(int iPoint) {
        // Returns a new array each call, so callers may change it without touching the grid.
        int[] coord = new int[2];
        coord[0] = xCounts[iPoint];
        coord[1] = yCounts[iPoint];
        return coord;
    }

    /**
     * Parses the passed string for 2-d position coordinates.
     * Expects the coordinates to follow "[";
     * the two coordinates come first and second and are separated by ",".
     * The coordinates should be followed by "]".
     *
     * @param posString String position string
     * @return double[] parsed coordinate values
     */
    public static double[] parsePosition(String posString) {
        double[] pos = new double[2];
        // The comma position is read outside the try. A missing '[' gives indexOf -1, and
        // substring then starts at 0.
        int delimIndex = posString.indexOf(',');
        try {
            pos[0] = UtilsLeo.stringToDouble(posString.substring(posString.indexOf('[') + 1, delimIndex));
            pos[1] = UtilsLeo.stringToDouble(posString.substring(delimIndex + 1, posString.indexOf(']')));
        } catch (Exception e) {
            // On any parse failure the error is only logged, and the returned array keeps the
            // values set so far, defaulting to 0.0.
            log.error("Problem decoding position from the String ", e);
        }
        return pos;
    }

    /**
     * Starts thread to move stage to the configured resting position.
     *
     * @return boolean true - start moving
     */
    public final boolean moveToRestingPosition() {
        boolean ok = false;
        // The adapter is fetched lazily and kept for later calls.
        if (this.stageAdapter == null) this.stageAdapter = StageAdapterFactory.getAdapter();
        if (this.stageAdapter.isAvailable()) {

            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    // 0 homes the stage, 1 goes to the configured offsets, 2 goes to mid-travel on
                    // both axes, 3 goes to the reference position, and any other value homes.
                    switch (restingPosition) {

                        case 0:
                            stageAdapter.homeStage();
                            break;

                        case 1:
                            // Axis 1 is x and axis 2 is y in every move call here.
                            stageAdapter.moveStageAbsolute(1, stageAdapter.getMMtoCounts(xOffset), 1);
                            stageAdapter.moveStageAbsolute(2, stageAdapter.getMMtoCounts(yOffset), 1);
                            break;

                        case 2:
                            double xPos = stageAdapter.getMaximumTravel(1) / 2.0;
                            double yPos = stageAdapter.getMaximumTravel(2) / 2.0;
                            stageAdapter.moveStageAbsolute(1, stageAdapter.getMMtoCounts(xPos), 2);
                            stageAdapter.moveStageAbsolute(2, stageAdapter.getMMtoCounts(yPos), 2);
                            break;

                        case 3:
                            double[] pos = MappingConditionsCntl.getInstance().getReferencePosition();
                            // Without a reference position, case 3 leaves the stage where it is.
                            if (pos != null) {
                                stageAdapter.moveStageAbsolute(1, stageAdapter.getMMtoCounts(pos[0]), 1);
                                stageAdapter.moveStageAbsolute(2, stageAdapter.getMMtoCounts(pos[1]), 1);
                            }
                            break;

                        default:
                            stageAdapter.homeStage();
                            break;
                    }
                }
            };

            // The move runs asynchronously, so true only means the task was queued, not that the
            // stage arrived.
            ThreadPool.instance().addRequest(task);
            ok = true;
        }
        return ok;
    }

    /**
     * Moves stage to first point in the collection grid.
     *
     * @return boolean true move success
     */
    public final boolean moveToFirstPoint() {
        boolean move = true;

        try {
            if (this.stageAdapter == null) this.stageAdapter = StageAdapterFactory.getAdapter();
            // check if controller is available
            if (stageAdapter.isAvailable() == false) {

                String[] message = {"Stage controller in not connected or", "Communication port is not initialized",
                                    "Please set the communication port, connect and power up the controller"};
                Handler.instance().popMessage(message, "Cannot find the controller", "warning");
                move = false;
            }
            if (move) {
                // Homes first only when the stage is not yet initialized, so absolute moves have a
                // reference.
                if (this.stageAdapter.isStageInitialized() == false) this.stageAdapter.homeStage();
                this.stageAdapter.moveStageAbsolute(1, this.stageAdapter.getMMtoCounts(xOffset), 1);
                this.stageAdapter.moveStageAbsolute(2, this.stageAdapter.getMMtoCounts(yOffset), 1);
                // Blocks until both axes stop, then waits moveDelay ms before the caller proceeds.
                this.stageAdapter.isDoneMoving(1, "Moving to first  X point");
                this.stageAdapter.isDoneMoving(2, "Moving to first Y point");
                if (moveDelay > 0) Thread.sleep(moveDelay);
            }

        } catch (Exception e) {
            move = false;
            log.error("Problem initializing stage", e);
        }
        return move;
    }

    /**
     * Moves stage to next point in the mapping grid.
     *
     * @param iPoint int next point
     * @return boolean true move success
     */
    public final boolean moveToNextPoint(int iPoint) {
        try {
            boolean skipStageMvmt = false;
            // use_type 2 disables every stage move, yet the method still reports success.
            if (useType == 2) skipStageMvmt = true;
            if (!skipStageMvmt) {
                // Checks only that the grid has at least one point; iPoint itself is not
                // validated, so an out-of-range index is thrown and logged.
                if (isValidPoint(0)) {
                    if (this.stageAdapter == null) this.stageAdapter = StageAdapterFactory.getAdapter();
                    // The grid offset from the origin is subtracted from the mm offset directly,
                    // so grid steps are treated as mm here. With xOffset=50, originX=0 and
                    // xCounts=10, the target is 40 mm.
                    double x_mm = xOffset - (xCounts[iPoint] - originX);
                    double y_mm = yOffset - (yCounts[iPoint] - originY);
                    this.stageAdapter.moveStageAbsolute(1, this.stageAdapter.getMMtoCounts(x_mm), 1);
                    this.stageAdapter.moveStageAbsolute(2, this.stageAdapter.getMMtoCounts(y_mm), 1);
                    this.stageAdapter.isDoneMoving(1, "Moving to next X point");
                    this.stageAdapter.isDoneMoving(2, "Moving to next Y point");
                    if (moveDelay > 0) Thread.sleep(moveDelay);
                }
            }
        } catch (InterruptedException e) {
            log.error("Problem with the thread sleep after stage move", e);
            return false;
        } catch (Exception e) {
            log.error("Problem with the stage move", e);
            return false;
        }
        // Returns true when the move completed or was skipped; false after a logged failure.
        return true;
    }

}
