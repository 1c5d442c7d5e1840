package com.selrolix.itouchbase.webapi.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant's numeric value equals its JSON name, and values run 0 to 34 with no gaps; keep
 * both in step when adding codes.
 */
public enum ExitCodes{

    // Comune a tutte le richieste
    @JsonProperty("0")
    NoError(0),                                 // codice restituito in caso di assenza di errore
    @JsonProperty("1")
    UnknowError(1),                             // codice generico di errore
    @JsonProperty("2")
    OrganizationNotFound(2),                    // codice restituito in caso di organizzazione non trovata
    // Login/Organization
    @JsonProperty("3")
    ContractorNotFound(3),                      // codice restituito in caso di contractor non trovato
    @JsonProperty("4")
    DeviceNotActive(4),                         // codice restituito in caso di dispositivo non attivo
    @JsonProperty("5")
    LoginPinRequired(5),                        // codice restituito in caso di pin login richiesto
    @JsonProperty("6")
    NotExistingOperator(6),                     // codice restituito in caso di operatore non trovato
    @JsonProperty("7")
    LoginDisabled(7),                           // codice restituito in caso di login disabilitato
    @JsonProperty("8")
    PinExpired(8),                              // codice restituito in caso di pin scaduto
    @JsonProperty("9")
    LoginNotEnabledForTheDeviceContractor(9),   // codice restituito in caso di login non abilitato alle funzioni che il device utilizza per il contratto associato al contractor
    @JsonProperty("10")
    WrongPin(10),                               // codice restituito in caso di pin login errato
    @JsonProperty("11")
    DeviceLoginExpired(11),                     // codice restituito in caso di sessione device scaduta
    @JsonProperty("12")
    RequestUnauthenticated(12),                 // codice restituito in caso di richiesta non autenticata
    @JsonProperty("13")
    DeviceProbablyDuplicated(13),               // codice restituito in caso di device un duplicato
    @JsonProperty("14")
    SearchReturnedNoResults(14),                // codice restituito in caso di richiesta senza risultati
    @JsonProperty("15")
    NotExistingRecord(15),                      // codice restituito in caso di record non presente nel database
    @JsonProperty("16")
    WrongParameter(16),                         // codice restituito in caso di parametro  errato nella richiesta
    @JsonProperty("17")
    ExistingRecord(17),                         // codice restituito in caso di record già presente nel database
    @JsonProperty("18")
    ExistingTaskNotStopped(18),                 // codice restituito in caso di partenza attivita su task in caso di presenza di task in start e non stop
    @JsonProperty("19")
    UserAlreadyLogged(19),                      // codice restituito in caso di operatore già loggato
    @JsonProperty("20")
    ActivityAlreadyStarted(20),                 // codice restituito in caso di attivity su task mobile già partita
    @JsonProperty("21")
    SearchReturnedTooResults(21),               // codice restituito in caso di ricerca tag con troppi / parziali risultati
    @JsonProperty("22")
    TagNotValid(22),                            // codice restituito in caso di tag non trovato
    @JsonProperty("23")
    ContractorDoesNotHaveContracts(23),         // codice restituito in caso di codice contratto vuoto
    @JsonProperty("24")
    LostConnection(24),                         // codice gestito sul lato client
    @JsonProperty("25")
    Offline(25),                                // codice gestito sul lato client
    @JsonProperty("26")
    InvalidCredentials(26),                     // codice restituito in caso di credenziali operatore non valide (username e/o password errati)
    @JsonProperty("27")
    ServerRequestHandlerError(27),              // codice restituito in caso di errore di gestione della richiesta da parte dell'handler lato server
    @JsonProperty("28")
    UserNotAllowed(28),                         // codice restituito in caso di utente non abilitato
    @JsonProperty("29")
    ContractNotFound(29),                       // codice restituito Il caso di contratto non trovato
    @JsonProperty("30")
    AppUpdateNeeded(30),                        // codice restituito in caso di versione app incorretta, richiesto aggiornamento
    @JsonProperty("31")
    TaskAlreadyExecuted(31),                    // codice restituito in caso di task eseguita
    @JsonProperty("32")
    SequenceTicketsYetOpen(32),                 // codice restituito in caso di sequenza di ticket ancora aperta
    @JsonProperty("33")
    TicketFrozen(33),                           // codice restituito in caso di ticket congelato
    @JsonProperty("34")
    MissingStepInSequence(34);                  // codice restituito in caso di pezzi di sequenza mancanti


    /**
     * The numeric code, also used as the key of intToEnum.
     */
    private final int value;
    private static final Map<Integer, ExitCodes> intToEnum = new HashMap<>();

    private ExitCodes(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns null for an unknown code, unlike forValue, which falls back to the first constant.
     */
    public static ExitCodes fromInt(int i) {
        return intToEnum.get(i);
    }

    static {
        // Runs after all constants exist; two constants with the same value would leave only the
        // later one in the map.
        for (ExitCodes entry : values()){
            intToEnum.put(entry.getValue(), entry);
        }
    }

    /**
     * Jackson factory for building a constant from an int.
     */
    @JsonCreator
    public static ExitCodes forValue(int value) {
        // Scans in declaration order, so the first declared constant is also the fallback; moving
        // NoError from first place changes what unknown codes become.
        ExitCodes[] codes = ExitCodes.values();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].value == value) {
                return codes[i];
            }
        }
        // For example, forValue(10) gives WrongPin, while forValue(99) gives NoError.
        return codes[0];
    }

}
