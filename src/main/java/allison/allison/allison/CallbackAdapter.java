package allison.allison.allison;

import revue.motomeru.allison.allison_2;

/**
 * The constructor ignores its argument and the class adds no members of its own.
 */
public final class CallbackAdapter implements smartphone.saenai.gabriel.maiorita_2.smartphone_2 {
    public CallbackAdapter(allison_2 callback) {
    }
}
