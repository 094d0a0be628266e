// Stand-in for a minified encoder callback, handed in by the encoder's caller: u takes the output
// configuration, l each piece of encoded data.
package e0;

public interface m_2 {
    void u(Q.m_2 config);

    void l(i data);
}
