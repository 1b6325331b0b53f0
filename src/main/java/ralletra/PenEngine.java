package ralletra;

public interface PenEngine {
}
