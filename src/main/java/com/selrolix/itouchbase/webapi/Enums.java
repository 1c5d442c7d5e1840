/*
 * Holds the numeric codes exchanged with the web API as enums, each constant carrying the int
 * returned by getValue. Each constant's @JsonProperty text gives its JSON name and matches its
 * number, and forValue is marked as the Jackson creator for reading an int back. Every forValue
 * scans values() for an equal code, and when none matches it returns the first declared constant
 * instead of failing, so unknown codes quietly map to that default. Because lookup goes by value,
 * reordering constants changes only the fallback and the ordinals, not the code mapping.
 */
package com.selrolix.itouchbase.webapi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class Enums {
    /**
     * Codes 1 to 7 in declaration order; an unknown code such as 0 or 8 reads as Asset.
     */
    public enum DataType implements Serializable{
        @JsonProperty("1") Asset(1),
        @JsonProperty("2") CheckList(2),
        @JsonProperty("3") Taskplan(3),
        @JsonProperty("4") SparePart(4),
        @JsonProperty("5") Ticket(5),
        @JsonProperty("6") Task(6),
        @JsonProperty("7") TaskSequence(7);
        /**
         * The code used on the wire, kept apart from ordinal(), which in this enum is always one
         * less.
         */
        private final int value;
        DataType(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Jackson resolves an incoming code through this lookup rather than through the constant
         * name.
         */
        @JsonCreator
        public static DataType forValue(int value) {
            DataType[] dataTypes = DataType.values();
            // Linear scan over all constants. Codes within each enum are distinct, so the first
            // match is the only match; the same loop shape repeats in every enum below.
            for (int t=0; t<dataTypes.length;t++)
            {
                if (dataTypes[t].getValue()==value)
                    return dataTypes[t];
            }
            // Reached only when nothing matches: forValue returns the first constant rather than
            // null or an exception, for example Asset for forValue(0).
            return dataTypes[0];
        }
    }

    /**
     * Codes 1 to 10 in declaration order; any other code, for example 0 or 11, reads as
     * ToBeAssigned.
     */
    public enum TicketStatus implements Serializable{
        @JsonProperty("1") ToBeAssigned(1),
        @JsonProperty("2") Canceled(2),
        @JsonProperty("3") Assigned(3),
        @JsonProperty("4") TakingCharge(4),
        @JsonProperty("5") ActivityStarted(5),
        @JsonProperty("6") Suspended(6),
        @JsonProperty("7") Closed(7),
        @JsonProperty("8") AssignedExternal(8),
        @JsonProperty("9") ActivityStartedExternal(9),
        @JsonProperty("10") ToBeClosed(10);


        private final int value;
        TicketStatus(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static TicketStatus forValue(int value) {
            TicketStatus[] ticketStatuses = TicketStatus.values();
            for (int t=0; t<ticketStatuses.length;t++)
            {
                if (ticketStatuses[t].getValue()==value)
                    return ticketStatuses[t];
            }
            return ticketStatuses[0];
        }
    }

    /**
     * Shares codes 1 to 10 with TicketStatus and adds 55, 56, 98 and 99. Declaration order differs
     * from code order, so ordinal() cannot replace getValue(): Suspended has code 6 but ordinal 7.
     */
    public enum TicketLogStatus implements Serializable{
        @JsonProperty("1") ToBeAssigned(1),
        @JsonProperty("2") Canceled(2),
        @JsonProperty("3") Assigned(3),
        @JsonProperty("4") TakingCharge(4),
        @JsonProperty("5") ActivityStarted(5),
        /**
         * Codes 55 and 56 sit between 5 and 6 in the declaration; forValue finds them by value, so
         * their position only affects the ordinals.
         */
        @JsonProperty("55") ActivityStartedByOtherOperator(55),
        @JsonProperty("56") ActivityEnded(56),
        @JsonProperty("6") Suspended(6),
        @JsonProperty("7") Closed(7),
        @JsonProperty("8") AssignedExternal(8),
        @JsonProperty("9") ActivityStartedExternal(9),
        @JsonProperty("10") ToBeClosed(10),
        @JsonProperty("98") Unvalidated(98),
        @JsonProperty("99") Validated(99);


        private final int value;
        TicketLogStatus(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static TicketLogStatus forValue(int value) {
            TicketLogStatus[] ticketLogStatuses = TicketLogStatus.values();
            for (int t=0; t<ticketLogStatuses.length;t++)
            {
                if (ticketLogStatuses[t].getValue()==value)
                    return ticketLogStatuses[t];
            }
            // Unknown codes fall back to ToBeAssigned, the same default as TicketStatus, so both
            // enums read a bad code the same way.
            return ticketLogStatuses[0];
        }
    }

    /**
     * Two codes; any code other than 2 reads as ActivityPlanning, including codes outside 1 and 2.
     */
    public enum TicketWorkflowType implements Serializable{
        @JsonProperty("1") ActivityPlanning(1),
        @JsonProperty("2") TroubleTicket(2);

        private final int value;
        TicketWorkflowType(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static TicketWorkflowType forValue(int value) {
            TicketWorkflowType[] ticketWorkflowTypes = TicketWorkflowType.values();
            for (int t=0; t<ticketWorkflowTypes.length;t++)
            {
                if (ticketWorkflowTypes[t].getValue()==value)
                    return ticketWorkflowTypes[t];
            }
            return ticketWorkflowTypes[0];
        }
    }

    /**
     * Any code other than 2 comes back as Completed rather than WorkInProgress.
     */
    public enum ActivityOperatorStatus implements Serializable{
        @JsonProperty("1") Completed(1),
        @JsonProperty("2") WorkInProgress(2);

        private final int value;
        ActivityOperatorStatus(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static ActivityOperatorStatus forValue(int value) {
            ActivityOperatorStatus[] activityOperatorStatuses = ActivityOperatorStatus.values();
            for (int t=0; t<activityOperatorStatuses.length;t++)
            {
                if (activityOperatorStatuses[t].getValue()==value)
                    return activityOperatorStatuses[t];
            }
            return activityOperatorStatuses[0];
        }
    }

    /**
     * Here codes equal ordinals, 0 to 4. An unknown code falls back to NotAvailable, the same
     * constant as code 0, so the two cannot be told apart after reading.
     */
    public enum Priority implements Serializable{
        @JsonProperty("0") NotAvailable(0),
        @JsonProperty("1") Low(1),
        @JsonProperty("2") Medium(2),
        @JsonProperty("3") High(3),
        @JsonProperty("4") Blocker(4);

        private final int value;
        Priority(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static Priority forValue(int value) {
            Priority[] priorities = Priority.values();
            for (int t=0; t<priorities.length;t++)
            {
                if (priorities[t].getValue()==value)
                    return priorities[t];
            }
            return priorities[0];
        }
    }

    /**
     * Codes 1 to 4; an unknown code, such as 0, reads as InTime.
     */
    public enum ScheduleStatus implements Serializable{
        @JsonProperty("1") InTime(1),
        @JsonProperty("2") InTolerance(2),
        @JsonProperty("3") Late(3),
        @JsonProperty("4") Planned(4);

        private final int value;
        ScheduleStatus(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static ScheduleStatus forValue(int value) {
            ScheduleStatus[] scheduleStatuses = ScheduleStatus.values();
            for (int t=0; t<scheduleStatuses.length;t++)
            {
                if (scheduleStatuses[t].getValue()==value)
                    return scheduleStatuses[t];
            }
            return scheduleStatuses[0];
        }
    }

    /**
     * Codes 0 to 2; an unknown code reads as DAY, the same as code 0.
     */
    public enum TimeToleranceUnit implements Serializable{
        @JsonProperty("0") DAY(0),
        @JsonProperty("1") HOUR(1),
        @JsonProperty("2") MINUTE(2);
        private final int value;
        TimeToleranceUnit(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static TimeToleranceUnit forValue(int value) {
            TimeToleranceUnit[] timeToleranceUnits = TimeToleranceUnit.values();
            for (int t=0; t<timeToleranceUnits.length;t++)
            {
                if (timeToleranceUnits[t].getValue()==value)
                    return timeToleranceUnits[t];
            }
            return timeToleranceUnits[0];
        }
    }

    /**
     * Code 0 is GPS and 1 is Indoor; any other code reads as GPS.
     */
    public enum SpatialCoordinateType implements Serializable{
        @JsonProperty("0") GPS(0),
        @JsonProperty("1") Indoor(1);
        private final int value;
        SpatialCoordinateType(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static SpatialCoordinateType forValue(int value) {
            SpatialCoordinateType[] spatialCoordinateTypes = SpatialCoordinateType.values();
            for (int t=0; t<spatialCoordinateTypes.length;t++)
            {
                if (spatialCoordinateTypes[t].getValue()==value)
                    return spatialCoordinateTypes[t];
            }
            return spatialCoordinateTypes[0];
        }
    }

    /**
     * Code 0 is JPG and 1 is SVG; any code other than 1 reads as JPG.
     */
    public enum MapFormat implements Serializable{
            @JsonProperty("0") JPG(0),
            @JsonProperty("1") SVG(1);
            private final int value;
            MapFormat(int value){
                this.value=value;
            }

            public int getValue(){
                return value;
            }

            @JsonCreator
            public static MapFormat forValue(int value) {
                MapFormat[] mapFormats = MapFormat.values();
                for (int t=0; t<mapFormats.length;t++)
                {
                    if (mapFormats[t].getValue()==value)
                        return mapFormats[t];
                }
                return mapFormats[0];
            }
}

    /**
     * Any code other than 1 reads as STANDARD, so only an exact 1 selects LITE.
     */
    public enum AppMode implements Serializable{
        @JsonProperty("0") STANDARD(0),
        @JsonProperty("1") LITE(1);
        private final int value;
        AppMode(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static AppMode forValue(int value) {
            AppMode[] appModes = AppMode.values();
            for (int t=0; t<appModes.length;t++)
            {
                if (appModes[t].getValue()==value)
                    return appModes[t];
            }
            return appModes[0];
        }
    }

    /**
     * Codes 0 to 2; an unknown code such as 3 reads as SameContractor, the same as code 0.
     */
    public enum ContractGroup implements Serializable{
        @JsonProperty("0") SameContractor(0),
        @JsonProperty("1") DifferentContractor(1),
        @JsonProperty("2") AllContract(2);
        private final int value;
        ContractGroup(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static ContractGroup forValue(int value) {
            ContractGroup[] contractGroups = ContractGroup.values();
            for (int t=0; t<contractGroups.length;t++)
            {
                if (contractGroups[t].getValue()==value)
                    return contractGroups[t];
            }
            return contractGroups[0];
        }
    }

    /**
     * Any code other than 1 reads as the TaskType constant, so only an exact 1 selects Location.
     */
    public enum DailyTaskSearchType implements Serializable{
        @JsonProperty("0") TaskType(0),
        @JsonProperty("1") Location(1);
        private final int value;
        DailyTaskSearchType(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static DailyTaskSearchType forValue(int value) {
            DailyTaskSearchType[] dailyTaskSearchTypes = DailyTaskSearchType.values();
            for (int t=0; t<dailyTaskSearchTypes.length;t++)
            {
                if (dailyTaskSearchTypes[t].getValue()==value)
                    return dailyTaskSearchTypes[t];
            }
            return dailyTaskSearchTypes[0];
        }
    }

    /**
     * NotValid (-1) is declared first, so it is also the fallback: an unknown code such as 4 reads
     * as NotValid instead of being taken for a real notification type.
     */
    public enum NotificationType implements Serializable{
        @JsonProperty("-1") NotValid(-1),
        @JsonProperty("0") AssignTicket(0),
        @JsonProperty("1") CloseTicket(1),
        @JsonProperty("2") CheckAssignment(2),
        @JsonProperty("3") CheckShift(3);
        private final int value;
        NotificationType(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static NotificationType forValue(int value) {
            NotificationType[] notificationTypes = NotificationType.values();
            for (int t=0; t<notificationTypes.length;t++)
            {
                if (notificationTypes[t].getValue()==value)
                    return notificationTypes[t];
            }
            return notificationTypes[0];
        }
    }

    /**
     * Codes 1 to 3; an unknown code, such as 0, reads as ToCheck.
     */
    public enum ShiftOperatorStatus implements Serializable{
        @JsonProperty("1") ToCheck(1),
        @JsonProperty("2") CheckedByAController(2),
        @JsonProperty("3") CheckedButOperatorNotInShift(3);
        private final int value;
        ShiftOperatorStatus(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static ShiftOperatorStatus forValue(int value) {
            ShiftOperatorStatus[] shiftOperatorStatuses = ShiftOperatorStatus.values();
            for (int t=0; t<shiftOperatorStatuses.length;t++)
            {
                if (shiftOperatorStatuses[t].getValue()==value)
                    return shiftOperatorStatuses[t];
            }
            return shiftOperatorStatuses[0];
        }
    }


    /**
     * With a single constant, forValue returns SwitchInBom for every input, whether or not it
     * matches.
     */
    public enum ChecklistTask{
        @JsonProperty("0") SwitchInBom(0);
        private final int value;
        ChecklistTask(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static ChecklistTask forValue(int value) {
            ChecklistTask[] enumValues = ChecklistTask.values();
            for (int t=0; t<enumValues.length;t++)
            {
                if (enumValues[t].getValue()==value)
                    return enumValues[t];
            }
            return enumValues[0];
        }
    }


    /**
     * Any code other than 1 reads as MultipleAssets, so only an exact 1 selects SingleAsset.
     */
    public enum TaskPlanSequenceMandatoryFilterType implements Serializable {
        @JsonProperty("0") MultipleAssets(0),
        @JsonProperty("1") SingleAsset(1);
        private final int value;
        TaskPlanSequenceMandatoryFilterType(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static TaskPlanSequenceMandatoryFilterType forValue(int value) {
            TaskPlanSequenceMandatoryFilterType[] enumValues = TaskPlanSequenceMandatoryFilterType.values();
            for (int t=0; t<enumValues.length;t++)
            {
                if (enumValues[t].getValue()==value)
                    return enumValues[t];
            }
            return enumValues[0];
        }
    }

    /**
     * Any code other than 1 reads as NonBlockIfMissingTasks, so an unknown code never selects
     * BlockIfMissingTasks.
     */
    public enum TaskPlanSequenceMandatoryBehaviour implements Serializable {
        @JsonProperty("0") NonBlockIfMissingTasks(0),
        @JsonProperty("1") BlockIfMissingTasks(1);
        private final int value;
        TaskPlanSequenceMandatoryBehaviour(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }

        @JsonCreator
        public static TaskPlanSequenceMandatoryBehaviour forValue(int value) {
            TaskPlanSequenceMandatoryBehaviour[] enumValues = TaskPlanSequenceMandatoryBehaviour.values();
            for (int t=0; t<enumValues.length;t++)
            {
                if (enumValues[t].getValue()==value)
                    return enumValues[t];
            }
            return enumValues[0];
        }
    }



}
