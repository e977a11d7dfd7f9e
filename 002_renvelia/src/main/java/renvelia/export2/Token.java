package renvelia.export2;

/**
 * A token read by TagParser: an opening tag (0), a closing tag (1) or a value (2).
 */
class Token {

    int type;
    Object value;

    Token(Object value) {
        this.value = value;
    }
}
