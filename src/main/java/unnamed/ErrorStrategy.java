package unnamed;

/**
 * Defines the strategies to apply to manage errors.
 */
public enum ErrorStrategy {

    OnErrorDiscard,

    OnErrorRecover
}
