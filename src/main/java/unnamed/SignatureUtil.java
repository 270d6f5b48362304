package unnamed;

public final class SignatureUtil {
    /**
     * Verifies data signed with the maker's key, which is not in the sources: the check refuses.
     */
    public static boolean verify(byte[] message, byte[] signedMessage) throws VerificationException {
        return verifySignedBlock(null, message, signedMessage);
    }

    /**
     * Извлечение и проверка сообщения
     * из цифровой подписи
     *
     * @param keyParameters публичный ключ проверки подписи
     * @param signedMessageWithSignature сообщение и цифровая подпись
     * @return извлеченное сообщение
     * @throws unnamed.VerificationException ошибка проверки подписи
     */
    public static String recoverMessage(KeyParameters keyParameters, String signedMessageWithSignature) throws VerificationException {
        // проверка на null и на длину, минимально: 2 символа длины + хотя бы 1 символ
        if (signedMessageWithSignature == null || signedMessageWithSignature.length() < 3)
            throw new VerificationException("Corrupted buffer, cannot process signature");

        // последние 2 символа это длина сообщения в hex виде
        int signedBlockSize;
        try{
            signedBlockSize = Integer.parseInt(signedMessageWithSignature.substring(signedMessageWithSignature.length() - 2, signedMessageWithSignature.length()), 16);
        } catch (NumberFormatException ex) {
            throw new VerificationException("Corrupted buffer, cannot process signature");
        }
        if (signedBlockSize >= signedMessageWithSignature.length() - 2)
            throw new VerificationException("Corrupted buffer, cannot process signature");

        String message = signedMessageWithSignature.substring(0, signedBlockSize);
        if (verifySignedBlock(keyParameters, message.getBytes(), ByteUtil.decode(signedMessageWithSignature.substring(signedBlockSize, signedMessageWithSignature.length() - 2)))) {
            return message;
        } else {
            throw new VerificationException();
        }
    }

    /**
     * Проверка сообщения с электронно-цифровой подписью
     *
     * @param keyParameters параметры публичного ключа, соответствующего секретному, с помощью которого подписывалось сообщение
     * @param message сообщение, подпись которого подлежит проверке
     * @param signedMessage данные подписи сообщения
     * @return true в случае, если подпись верна для указанного ключа; false в противном случае
     * @throws unnamed.VerificationException ошибка проверки подписи
     */
    public static boolean verifySignedBlock(KeyParameters keyParameters, byte[] message, byte[] signedMessage) throws VerificationException {
        if (signedMessage == null || signedMessage.length == 0 || message == null || message.length == 0)
            throw new VerificationException("Corrupted buffer, cannot process signature");

        int offset = 0;
        // длина подписи в байтах закодирована в первом байте, до 255 байт в длину
        final int signatureLength = signedMessage[offset++] & 0xff;
        if (offset + signatureLength >= signedMessage.length)
            throw new VerificationException("Corrupted buffer, cannot process signature");

        byte[] signature = new byte[signatureLength];
        System.arraycopy(signedMessage, offset, signature, 0, signatureLength);
        offset += signatureLength;
        final int blindLength = signedMessage.length - offset;
        if (blindLength <= 0)
            throw new VerificationException("Corrupted buffer, cannot process signature");

        byte[] blind = new byte[blindLength];
        System.arraycopy(signedMessage, offset, blind, 0, blindLength);

        // хэшируем сообщение
        Sha1Digest blockDigest = new Sha1Digest();
        blockDigest.updateBytes(message, 0, message.length);
        byte[] hash = new byte[blockDigest.getBlockSize()];
        blockDigest.doFinal(hash, 0);

        BlindSignatureVerifier blindBlockVerifier = new BlindSignatureVerifier();
        blindBlockVerifier.setKeys(false, keyParameters);
        if (blindBlockVerifier.verifySignature(hash, new ByteBlock(signature), new ByteBlock(blind)))
            return true;
        else
            return false;
    }
}
