package com.lanrilor.securechannel;

/**
 * Supplies the challenge under which {@link EncryptedRequest} places the encrypted body of a
 * wrapped request.
 */
public interface ChallengeSource {
    public String getChallenge();
}
