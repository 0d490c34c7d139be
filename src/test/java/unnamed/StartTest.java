package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Issue 2: with an empty record store the MIDlet starts on the sign-up/login choice. */
public class StartTest {
    @Test
    public void startShowsSignUpChoiceAndAnswersKeys() throws Exception {
        Driver.start();
        SignUpScreen screen = Driver.await(SignUpScreen.class);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        assertSame(LoginForm.class, Driver.await(LoginForm.class).getClass());
    }
}
